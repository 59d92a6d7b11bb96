/*
 * Collects one hotel's details from a parsed reply as plain text, plus its image list. Coordinates
 * and star rating are not converted, so callers must parse lat and lon before placing the hotel on
 * a map.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.ImageItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

import java.util.List;

/**
 * 酒店详情 -- 适配器. All fields are text; images stay null when the reply has no images element.
 */
public class HotelDetailAdapter extends DefaultBasicAdapter {

	private String id;
	private String recommend;
	private String type;
	private String name;
	private String address;
	private String logo;
	/**
	 * Kept as received text; nothing here checks that it is numeric.
	 */
	private String lat;
	private String lon;
	/**
	 * Text as received, with no range or numeric check.
	 */
	private String starRating;
	private String directions;
	private String description;
	/**
	 * Stored as given by setImages, so the adapter and the caller share the same list object.
	 */
	private List<ImageItem> images;

	public void setId(String id) {
		this.id = id;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getStarRating() {
		return starRating;
	}

	public void setStarRating(String starRating) {
		this.starRating = starRating;
	}

	public String getDirections() {
		return directions;
	}

	public void setDirections(String directions) {
		this.directions = directions;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<ImageItem> getImages() {
		return images;
	}

	public void setImages(List<ImageItem> images) {
		this.images = images;
	}
}
