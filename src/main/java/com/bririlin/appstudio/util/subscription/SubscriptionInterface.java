package com.bririlin.appstudio.util.subscription;

/**
 * A third-party (print) subscription login: what the login dialog and the featured screens ask of
 * it. AppStudioCore.getSubscriptionImplementation gives the build's one.
 */
public interface SubscriptionInterface {

	/**
	 * Asks the subscription server which of the latest issues the logged-in subscriber may read;
	 * does nothing when nobody is logged in.
	 */
	public void handleLatestIssuesAvailability();

	/**
	 * Takes the e-mail and password as typed; nothing is returned, so an implementation reports
	 * acceptance or refusal itself.
	 */
	public void handleSignInAction(String email, String password);

	public void handleForgotPasswordAction();

	public void handleRegisterAction();
}
