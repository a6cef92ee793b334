package entity;

/**
 * The city and state of a ZIP code.
 */
public class PostalCode {
	private final String city;
	private final String state;

	public PostalCode(String city, String state) {
		this.city = city;
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}
}
