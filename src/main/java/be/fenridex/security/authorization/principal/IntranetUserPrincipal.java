package be.fenridex.security.authorization.principal;

import java.util.Set;

/**
 * The principal of a user signed in on the intranet, with the NT groups he belongs to.
 */
public class IntranetUserPrincipal extends UserPrincipal {

	private final Set<NTGroupPrincipal> ntGroups;

	public IntranetUserPrincipal(String backofficeIdentification, Type type, Set<NTGroupPrincipal> ntGroups) {
		super(backofficeIdentification, type);
		this.ntGroups = ntGroups;
	}

	public Set<NTGroupPrincipal> getNTGroups() {
		return ntGroups;
	}
}
