package com.google.firebase;

/** Stand-in for Firebase's options: what identifies the app to Firebase. */
public class d_2 {
    final String applicationId;
    final String apiKey;
    final String databaseUrl;

    d_2(String applicationId, String apiKey, String databaseUrl) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.databaseUrl = databaseUrl;
    }

    /** Builder. */
    public static class b_2 {
        private String applicationId;
        private String apiKey;
        private String databaseUrl;

        /** Set application id. */
        public b_2 b(String id) {
            applicationId = id;
            return this;
        }

        /** Set API key. */
        public b_2 a(String key) {
            apiKey = key;
            return this;
        }

        /** Set database URL. */
        public b_2 c(String url) {
            databaseUrl = url;
            return this;
        }

        /** Build. */
        public d_2 a() {
            // Whitespace-only ids pass here; the library rejects them as well.
            if (applicationId == null || applicationId.isEmpty()) {
                throw new IllegalStateException("ApplicationId must be set.");
            }
            return new d_2(applicationId, apiKey, databaseUrl);
        }
    }
}
