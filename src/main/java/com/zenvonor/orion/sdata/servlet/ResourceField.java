package com.zenvonor.orion.sdata.servlet;

/**
 * A field of a resource: the SData name it is published under and its description.
 * Both are null until set.
 */
public class ResourceField {

    /**
     * The SData name of the field.
     */
    private String name;

    /**
     * The description of the field, used as its label.
     */
    private String description;

    /**
     * Constructs a field without a name or description.
     */
    public ResourceField() {
        this.name = null;
        this.description = null;
    }

    /**
     * Constructs a field with the given name and no description.
     * @param name The SData name of the field.
     */
    public ResourceField(String name) {
        this.name = name;
        this.description = null;
    }

    /**
     * Constructs a field with the name and description of another field.
     * @param field The field to copy.
     */
    public ResourceField(ResourceField field) {
        this.name = field.getName();
        this.description = field.getDescription();
    }

    /**
     * @return the SData name of the field
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the SData name of the field
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the description of the field
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description of the field
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
