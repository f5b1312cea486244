/*
 * Exchanges a provider credential for a Firebase user and reports the outcome through one of two
 * consumers. signIn fetches the FirebaseAuth instance on first use and starts the sign-in. It then
 * classifies the finished task in this order: getResult throws, the task succeeded with a user,
 * the task failed with an exception, and finally a generic SDK error. destroy only sets a flag and
 * clears the consumers, so the task still finishes but its listener returns early.
 */
package com.minovex.business.self.login;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.util.Consumer;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public final class FirebaseLogin {

    private final Activity mActivity;
    private boolean mDestroyed;

    private FirebaseAuth mAuth;

    private Consumer<FirebaseUser> mSuccessCallback;
    private Consumer<TLoginException> mFailCallback;

    public FirebaseLogin(Activity activity,
                         Consumer<FirebaseUser> success,
                         Consumer<TLoginException> fail) {
        mActivity = activity;
        mDestroyed = false;

        mSuccessCallback = success;
        mFailCallback = fail;
    }

    public void signIn(AuthCredential cred) {
        ensureAuth();
        // Sets the auth language to the app's current locale before each sign-in.
        mAuth.useAppLanguage();

        // Passing mActivity ties the completion listener to that activity's lifecycle.
        mAuth.signInWithCredential(cred).addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (mDestroyed) {
                    return;
                }
                AuthResult resp;

                try {
                    // getResult is called only for a successful task, so resp is null on failure.
                    // Any throw here becomes R_FIREBASE_GET_TOKEN_EXCEPTION, and the cause's
                    // message is used in preference to the exception's own.
                    resp = task.isSuccessful() ? task.getResult() : null;
                } catch (Exception e) {
                    e.printStackTrace();
                    TLoginException exception = new TLoginException(e);
                    exception.code = TLoginException.R_FIREBASE_GET_TOKEN_EXCEPTION;

                    if (e.getCause() != null) {
                        exception.msg = e.getCause().getMessage();
                    } else {
                        exception.msg = e.getMessage();
                    }
                    // err
                    mFailCallback.accept(exception);

                    return;
                }

                // A successful task with a null result or a null user is not treated as success.
                // It falls through to the checks below.
                if (task.isSuccessful() && (resp != null)) {
                    FirebaseUser user = resp.getUser();

                    if (user != null) {
                        mSuccessCallback.accept(user);
                        return;
                    }
                }

                // A failed task with an exception gives R_FIREBASE_SIGN_TASK_EXCEPTION. For
                // example, a wrapper exception that has a cause reports the cause's message, not
                // the wrapper's.
                if (task.getException() != null) {
                    TLoginException exception = new TLoginException(task.getException());

                    exception.code = TLoginException.R_FIREBASE_SIGN_TASK_EXCEPTION;
                    if (task.getException().getCause() != null) {
                        exception.msg = task.getException().getCause().getMessage();
                    } else {
                        exception.msg = task.getException().getMessage();
                    }
                    // err
                    mFailCallback.accept(exception);

                    return;
                }

                // Reached when there is neither a user nor a task exception, for example a
                // successful task whose user is null.
                TLoginException exception = new TLoginException();
                exception.code = TLoginException.R_FIREBASE_SDK_ERR;
                exception.msg = "sdk err";

                mFailCallback.accept(exception);
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mSuccessCallback = null;
        mFailCallback = null;
    }

    /**
     * Static because it acts on the shared FirebaseAuth instance and needs no per-login state.
     */
    public static void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private void ensureAuth() {
        if (mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }
    }
}
