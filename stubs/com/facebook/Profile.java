package com.facebook;

/** Stand-in for the signed-in user's Facebook profile. */
public class Profile {
    private static Profile current;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String name;

    Profile(String id, String firstName, String lastName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /**
     * Only stores it; the real public setter also caches and broadcasts the change.
     */
    static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }
}
