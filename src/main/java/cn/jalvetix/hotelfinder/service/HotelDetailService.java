/*
 * Adds nothing to BasicSimpleService beyond a no-argument constructor.
 */
package cn.jalvetix.hotelfinder.service;

public abstract class HotelDetailService extends BasicSimpleService {


    public HotelDetailService() {
        super();
    }
}
