package com.gallavio.features.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature of the user's account as the server lists it ("user/features"): its name, its status
 * and the packages (plans) that hold it.
 */
public class Feature {

    /**
     * Where a feature stands for the user: it can be activated, it is being activated, it is on,
     * or the user's plan does not allow it.
     */
    public enum Status {
        ACTIVATABLE,
        ACTIVATING,
        ACTIVE,
        NOTACTIVATABLE
    }

    private String name;
    private Status status;
    private List<String> packages;

    public Feature() {
    }

    public Feature(String name, Status status, List<String> packages) {
        this.name = name;
        this.status = status;
        this.packages = packages;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the server gave no status, or one the app does not know.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Never null: a feature the server lists in no package has an empty list.
     */
    public List<String> getPackages() {
        return packages != null ? packages : new ArrayList<>();
    }

    @Override
    public String toString() {
        return "Feature{name=" + name + ", status=" + status + ", packages=" + packages + "}";
    }
}
