package entity;

/**
 * A ZIP code with its city and state.
 */
public class PostalCode {
	private final String zipCode;
	private final String city;
	private final String state;

	public PostalCode(String zipCode, String city, String state) {
		this.zipCode = zipCode;
		this.city = city;
		this.state = state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}
}
