/*
 * Turns an IService type code into a new service on each call by instantiating an empty anonymous
 * subclass of the matching class. Seven codes are handled; any other code, such as ORDER, returns
 * null, and createUploadService returns null for every type.
 */
package cn.jalvetix.hotelfinder.service;

/**
 * ServiceFactory 生产类，根据不同的 type 来生成不同的 ItemService 
 */
public class ServiceFactory {
	/**
	 * The factory holds no state, so a fresh instance per call behaves the same as a shared one.
	 */
	public static ServiceFactory instance() {
		return new ServiceFactory();
	}

	private ServiceFactory() {
	}

	/**
	 * @param type
	 * @return
	 */
	public IService<?> createService(int type) {
		IService<?> service = null;
		switch (type) {
		case IService.SIMPLE:
			service = createBasicSimpleService();
			break;
		case IService.HOTEL_REVIEW:
			service = createHotelReviewService();
			break;
		case IService.HOTEL_ROOM:
			service = createHotelRoomService();
			break;
		case IService.HOTEL_ADD_ON:
			service = createHotelAddOnService();
			break;
		case IService.CITY:
			service = createCityService();
			break;
		case IService.HOTEL:
			service = createHotelService();
			break;
		case IService.HOTEL_BANK:
			service = createHotelBankService();
			break;
		}
		return service;
	}

	private BasicSimpleService createBasicSimpleService() {
		return new BasicSimpleService() {
		};
	}

	private HotelReviewService createHotelReviewService() {
		return new HotelReviewService() {
		};
	}

	private HotelRoomService createHotelRoomService() {
		return new HotelRoomService() {
		};
	}

	private HotelAddOnService createHotelAddOnService() {
		return new HotelAddOnService() {
		};
	}
	private CityService createCityService() {
		return new CityService() {
		};
	}

	private HotelService createHotelService() {
		// HotelService is abstract, so the empty braces are required to instantiate it.
		return new HotelService() {
		};
	}

	private HotelBankService createHotelBankService() {
		return new HotelBankService() {
		};
	}

	public IUploadService<?> createUploadService(int type) {
		return null;
	}
}
