package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google sign-in options: the scopes asked for. */
public class GoogleSignInOptions {
    /** Games sign-in. */
    public static final GoogleSignInOptions q = new GoogleSignInOptions(new ArrayList<Scope>());

    final List<Scope> scopes;

    GoogleSignInOptions(List<Scope> scopes) {
        this.scopes = scopes;
    }

    /** Builder. */
    public static class a_2 {
        private final List<Scope> scopes;

        public a_2(GoogleSignInOptions options) {
            scopes = new ArrayList<Scope>(options.scopes);
        }

        /** Request scope. */
        public a_2 a(Scope scope) {
            // Keeps duplicate scopes, unlike the real builder, which stores scopes in a set.
            scopes.add(scope);
            return this;
        }

        /** Build. */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
