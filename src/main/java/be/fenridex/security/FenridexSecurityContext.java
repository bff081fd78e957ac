package be.fenridex.security;

import be.fenridex.security.authorization.principal.UserPrincipal;

import org.springframework.security.context.SecurityContextHolder;

/**
 * The signed-in user of the current thread, as the application's sign-in put
 * its authentication in the {@link SecurityContextHolder}.
 */
public class FenridexSecurityContext {

	private final UserPrincipal userPrincipal;

	private FenridexSecurityContext(UserPrincipal userPrincipal) {
		this.userPrincipal = userPrincipal;
	}

	public static FenridexSecurityContext getUser() {
		return new FenridexSecurityContext((UserPrincipal) SecurityContextHolder.getContext().getAuthentication().getPrincipal());
	}

	public UserPrincipal getUserPrincipal() {
		return userPrincipal;
	}
}
