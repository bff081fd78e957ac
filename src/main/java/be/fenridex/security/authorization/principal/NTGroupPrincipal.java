package be.fenridex.security.authorization.principal;

/**
 * An NT group, equal to any other of the same name.
 */
public class NTGroupPrincipal {

	private final String name;

	public NTGroupPrincipal(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof NTGroupPrincipal && name.equals(((NTGroupPrincipal) other).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
