/*
 * Signs out of Google, Facebook and Firebase, each inside its own try so that one throwing does
 * not skip the others, then calls FirebaseLoginLogic.logout outside any try.
 */
package com.minovex.business.self.login;

public class LoginSignOut {

    public static void signOutAll() {
        try {
            GoogleLogin.signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FacebookLogin.logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FirebaseLogin.signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FirebaseLoginLogic.logout();
    }
}
