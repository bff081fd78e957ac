package be.fenridex.security.authorization.principal;

/**
 * The principal of a signed-in user, as the application's sign-in creates it.
 */
public class UserPrincipal {

	/**
	 * The user types, named as they are logged in GEBRUIK.GROEPHERKENNING.
	 */
	public enum Type {
		IIBMAK, IIBINT, IIBAM, IBB, Andere
	}

	private final String backofficeIdentification;

	private final Type type;

	public UserPrincipal(String backofficeIdentification, Type type) {
		this.backofficeIdentification = backofficeIdentification;
		this.type = type;
	}

	public String getBackofficeIdentification() {
		return backofficeIdentification;
	}

	public Type getType() {
		return type;
	}
}
