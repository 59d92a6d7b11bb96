/*
 * Singleton that turns an IItemDao type constant into a DAO instance, checking mDaoPool before
 * building a new one.
 */
package cn.jalvetix.hotelfinder.model.dao;

import java.util.HashMap;
import java.util.Map;

public class DaoFactory {
    private Map<Integer, CommonDao> mDaoPool = new HashMap<Integer, CommonDao>();
    private static DaoFactory mFactory = new DaoFactory();

    private DaoFactory() {
    }

    public static DaoFactory getInstance() {
        return mFactory;
    }

    public IItemDao createItemDao(int daoType) {
        CommonDao dao = mDaoPool.get(daoType);
        if (null == dao) {
            // Only the hotel, city and favorite-hotel types are built; any other constant, such as
            // ORDER_TYPE, returns null.
            switch (daoType) {
                case IItemDao.HOTEL_TYPE:
                    dao = createHotelDao();
                    break;

                case IItemDao.CITY_TYPE:
                    dao = createCityDao();
                    break;

                case IItemDao.FAV_HOTEL_TYPE:
                    dao = createFavHotelDao();
                    break;

                default:
                    dao = null;
            }
        }
        return dao;
    }

    /**
     * HotelDao and HotelFavoriteDao are abstract, so each builder returns an anonymous subclass;
     * CityDao is wrapped the same way.
     */
    private CityDao createCityDao() {
        return new CityDao() {
        };
    }

    private HotelFavoriteDao createFavHotelDao() {
        return new HotelFavoriteDao() {
        };
    }

    private HotelDao createHotelDao() {
        return new HotelDao() {

        };
    }
}
