/*
 * Public name, type label and description of one metadata key, serialised by Jackson under these
 * field names.
 */
package com.taldadex.metakeyprovider;

public class MetaKeys {
    public String Name;
    public String Type;
    public String Description;

    public MetaKeys(String name, String type, String description) {
        Name = name;
        Type = type;
        Description = description;
    }
}
