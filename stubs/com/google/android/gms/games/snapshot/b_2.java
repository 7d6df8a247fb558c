package com.google.android.gms.games.snapshot;

/** Stand-in for a change to a Play Games saved game's metadata. */
public class b_2 {
    private final String description;

    b_2(String description) {
        this.description = description;
    }

    /** Builder. */
    public static class a_2 {
        private String description;

        /** Set description. */
        public a_2 a(String text) {
            description = text;
            return this;
        }

        /** Build. */
        public b_2 a() {
            return new b_2(description);
        }
    }
}
