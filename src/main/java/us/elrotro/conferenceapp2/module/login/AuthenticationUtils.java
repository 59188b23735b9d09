/*
 * Turns server error responses into authentication results and posts sticky
 * authorization-completed events on the EventBus.
 */
package us.elrotro.conferenceapp2.module.login;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.model.ServerErrorResponse;

public class AuthenticationUtils {

    public static AuthenticationResult getAuthenticationErrorResult(ServerErrorResponse errorResponse){
        AuthenticationStatus status;
        // Error 101 means the user exists, 102 and 202 mean not on the whitelist, 201 means bad
        // login or password, and 100 or any other number means failed. The server message is kept
        // with the status; for example, 202 with message m gives NOT_ON_WHITELIST with m.
        if (errorResponse.getErrorNumber() == 101){
            status = AuthenticationStatus.AUTHENTICATION_USER_EXISTS;
        }else if (errorResponse.getErrorNumber() == 102){
            status = AuthenticationStatus.AUTHENTICATION_NOT_ON_WHITELIST;
        }
        else if (errorResponse.getErrorNumber() == 201){
            status = AuthenticationStatus.AUTHENTICATION_BAD_LOGIN_OR_PASSWORD;
        } else if (errorResponse.getErrorNumber() == 202){
            status = AuthenticationStatus.AUTHENTICATION_NOT_ON_WHITELIST;
        } else if (errorResponse.getErrorNumber() == 100){
            status = AuthenticationStatus.AUTHENTICATION_FAILED;
        } else {
            status = AuthenticationStatus.AUTHENTICATION_FAILED;
        }
        AuthenticationResult result = new AuthenticationResult(status, errorResponse.getMessage());

        return result;
    }

    public static void postSimpleAuthenticationEvent(AuthenticationStatus status){
        // The event is sticky, so a subscriber that registers after the post still receives the
        // latest one.
        EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(new AuthenticationResult(status)));
    }
}
