/*
 * Holds one city as parsed from the server, with every value kept as the text received. Identity
 * rests on the id alone, so equals and hashCode let sets and maps drop repeated cities whatever
 * their other fields.
 */
package cn.jalvetix.hotelfinder.model.item;

/**
 * City; coordinates and hot index stay text. A null hot index means the city is not hot. Two
 * cities are equal when their ids are equal.
 */
public class LocationItem extends Item {

	private String namePinyin;
	private String lat;
	private String lon;
	private String hotIndex;
	private String type;

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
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

	public String getHotIndex() {
		return hotIndex;
	}

	public void setHotIndex(String hotIndex) {
		this.hotIndex = hotIndex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An instance with a null id equals only itself; two distinct objects that both have id
		// "12" are equal even when their names or coordinates differ.
		return o instanceof LocationItem && getId() != null
				&& getId().equals(((LocationItem) o).getId());
	}

	@Override
	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}
}
