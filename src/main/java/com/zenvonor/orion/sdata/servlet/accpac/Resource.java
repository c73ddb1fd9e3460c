package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.View;
import com.zenvonor.accpac.sm.ViewField;
import com.zenvonor.orion.sdata.servlet.ResourceField;
import com.zenvonor.orion.sdata.servlet.XMLBoolean;
import com.zenvonor.orion.sdata.servlet.XMLHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Element that represents a resource description with its field includes/excludes
 * mappings.
 */
@SuppressWarnings(
        {"PMD.SingularField", "PMD.ExcessivePublicCount" })

public final class Resource implements IUnmarshallable {
    // This is added to the name to make the default type, e.g. name "Customer" gives
    // "CustomerType".
    private static final String TYPE_TAG = "Type";

    private String name = null;
    private String kind = null;
    private String viewID = null;
    private String description = null;
    private String pluralName = null;
    private String type = null;
    private int definingIndex = 0;
    // isList stays true unless the isList attribute says otherwise, because setIsList passes true
    // as the fallback.
    private boolean isList = true;
    private boolean useKeyedPaging = false;
    private String reportName = null;
    // mapping file for this service
    private String serviceMapFile = null;
    private Resource parentResource = null;
    private OptionalFieldsView optionalFields = null;
    private final List<Resource> childResources = new ArrayList<Resource>();
    // An included list cannot be combined with excluded or overridden fields. Adding one after the
    // other throws ConfigurationException.
    private final List<ResourceViewField> includedFieldList = new ArrayList<ResourceViewField>();
    private final List<ResourceVirtualField> virtualFieldList = new ArrayList<ResourceVirtualField>();
    // overrideMap is keyed by view field ID and reverseMap by external name, and
    // addOverriddenField fills both together.
    private final Map<String, ResourceField> overrideMap = new HashMap<String, ResourceField>();
    private final Map<String, String> reverseMap = new HashMap<String, String>();
    private final Set<String> excludedFields = new HashSet<String>();
    // any errors while reading resource details are kept here.
    private final Collection<String> configurationErrors = new ArrayList<String>();
    // JiBX binding factory list used when unmarshalling.
    public static final String JiBX_bindingList = "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_ViewResourceBindingFactory|";

    private void setOptionalFields(final OptionalFieldsView ofView) {
        this.optionalFields = ofView;
    }

    private void setViewID(final String viewID) {
        // A null view ID is stored as an empty string.
        this.viewID = viewID == null ? "" : XMLHelper.removeTabsandLineFeeds(viewID);
    }

    public Collection<String> getConfigurationErrors() {
        // This returns a new list that also holds the errors from the optional fields and,
        // recursively, from all child resources.
        final Collection<String> result = new ArrayList<String>(configurationErrors);
        if (optionalFields != null) {
            result.addAll(optionalFields.getConfigurationErrors());
        }
        for (final Resource child : childResources) {
            result.addAll(child.getConfigurationErrors());
        }
        return result;
    }

    public int getDefiningIndex() {
        return definingIndex;
    }

    public final /*@Nullable*/OptionalFieldsView getOptionalFields() {
        return optionalFields;
    }

    /**
     * Sets the index position in the definition map array for the view ID.
     *
     * @param i the Definition map index location.
     */
    private void setDefiningIndexString(final String i) {
        // A missing value gives 0. A non-numeric value throws NumberFormatException.
        definingIndex = i == null ? 0 : new Integer(i).intValue();
    }

    private void setReportName(final String reportName) {
        if (reportName != null) {
        	this.reportName = reportName;
        }
        else {
        	// A missing report name is stored as an empty string.
        	this.reportName = "";
        }
    }

    public String getReportName() {
        return reportName;
    }

    // This also sets the child's parent link. Adding the same child to a second resource moves the
    // link to that one.
    public void addChildResource(final Resource resource) {
        if (resource == null) {
            throw new NullPointerException("Resource to be added cannot be null.");
        }

        childResources.add(resource);
        resource.setParentResource(this);
    }

    /**
     * Adds the ResourceViewField object to the list of
     * renamed fields.
     *
     * @param viewField the ResourceViewField to include in the overridden list.
     *
     */
    private void addOverriddenField(final ResourceViewField viewField) {
        if (viewField == null) {
            throw new NullPointerException("Field to be added cannot be null.");
        }

        // Overrides are accepted only while no included field exists. The name is checked first,
        // then both lookup directions are recorded. A repeated view field ID replaces the earlier
        // entry in overrideMap, but reverseMap keeps the earlier name as well.
        if (includedFieldList.isEmpty()) {
            checkExternalNameIsValid(viewField, "include");
            overrideMap.put(viewField.getViewFieldID(), viewField);
            reverseMap.put(viewField.getName(), viewField.getViewFieldID());
        } else {
            throwBothIncludedAndExcluded();
        }
    }

    public List<ResourceVirtualField> getVirtualFieldsList() {
        return virtualFieldList;
    }

    public String getType() {
        // If no type was set, it is derived from the name on first use.
        if (type == null) {
            type = name + TYPE_TAG;
        }

        return type;
    }

    private void setType(final String typeName) {
        if (typeName != null) {
        	this.type = XMLHelper.removeTabsandLineFeeds(typeName);
        }
    }

    public String getDescription() {
        if (description == null) {
            return "";
        }

        return description;
    }

    public String getViewID() {
        return viewID;
    }

    public String getName() {
        return name;
    }

    public String getPluralName() {
        return pluralName;
    }

    /**
     *     Accepts the accpac field ID, and returns the renamed field name.
     * If the field wasn't renamed, then return <code>null</code>.
     *
     *
     * @param viewID - the accpac field ID
     * @return If the field name is in the override map, then return the new name, otherwise, return null.
     */
    public String getRenamedField(final String viewID) {
        // Only overridden names are looked up here. Names set through the included list are not
        // consulted.
        final ResourceField field = overrideMap.get(viewID);
        if (field != null) {
            return field.getName();
        }
        return null;
    }

    public String getFieldIDOfName(final String name) {

        // A name that was never overridden is taken to be the view field ID itself.
        String fieldID = reverseMap.get(name);
        if (fieldID == null) {
            fieldID = name;
        }
        return fieldID;
    }

    /**
     * Returns the name of the SData property that corresponds to the ViewFieldID
     * given.
     *
     * @param accpacName the name of the Accpac field ID
     *
     * @return the SData property name that corresponds to the properties.
     */
    String getSDataPropertyName(final String accpacName) {
        // Without an included list, an override wins, otherwise the ID is used unchanged. With an
        // included list, the list is scanned in order, and an ID not found there is returned
        // unchanged.
        if (includedFieldList.isEmpty()) { // excluded or overridden
            final ResourceField field = overrideMap.get(accpacName);
            return field == null ? accpacName : field.getName(); // else get either overridden or default (accpacName)
        } else { // Included list
            for (final ResourceViewField field : includedFieldList) {
                if (field.getViewFieldID().equals(accpacName)) {
                    return field.getName();
                }
            }
        }
        return accpacName;
    }

    public List<Resource> getChildResources() {
        return childResources;
    }

    /**
     *     Returns whether or not this object has children.
     *
     *
     * @return <code>true</code> if there are children, and <code>false</code> if there are no children.
     */
    public boolean hasChildren() {
        return this.childResources.size() > 0;
    }

    private void setDescription(final String d) {
        this.description = d;
    }

    public void setPluralName(final String pluralName) {
        if (pluralName != null) {
        	this.pluralName = XMLHelper.removeTabsandLineFeeds(pluralName);
        }
    }

    private void setParentResource(final Resource parent) {
        this.parentResource = parent;
    }

    public Resource getParentResource() {
        return this.parentResource;
    }

    public boolean hasParent() {
        return parentResource != null;
    }

    // Plural name and type get defaults only if still unset, e.g. "Customer" gives "Customers" and
    // "CustomerType". The attribute phase calls this before setPluralName and setType, so explicit
    // pluralName and type elements replace these defaults. Absent elements leave them in place.
    public void setName(final String nameValue) {
        if (nameValue != null) {
        	this.name = XMLHelper.removeTabsandLineFeeds(nameValue);

        }
        if(pluralName == null || pluralName.isEmpty()) {
            if(nameValue != null) {
                pluralName = this.name + 's';
            }
        }
        if(type == null || type.isEmpty()) {
            if (nameValue != null) {
                type = this.name + TYPE_TAG;
            }
        }
    }

    private void addIncludedField(final ResourceViewField f) {
        // The includedFields section is read before the excluded and overridden sections, so a
        // conflict is raised when one of those later sections is read.
        if (excludedFields.isEmpty() && overrideMap.isEmpty()) {
            includedFieldList.add(f);
            checkExternalNameIsValid(f, "include");
        } else {
            throwBothIncludedAndExcluded();
        }
    }

    /**
     * Validates that the external name is a valid Xml Element name, and adds an
     * error to the list of errors in the resource object.
     *
     * @param f the field that needs to be checked
     * @param listName the name of the list being checked.
     */
    private void checkExternalNameIsValid(final ResourceViewField f, final String listName) {
        final String externalFieldName = f.getName();
        // This records the problem instead of throwing, so all bad names are reported together.
        if (!XMLHelper.isUsableElementName(externalFieldName)) {
            configurationErrors.add("The overridden field name '" + externalFieldName + "' in the " + listName + " list is not a valid name.  Please use a different name.");
        }
    }

    private void throwBothIncludedAndExcluded() {
        throw new ConfigurationException("The resource description contains both included fields and excluded/overridden fields");
    }

    private void addExcludedField(final ResourceViewField f) {
        if (includedFieldList.isEmpty()) {
            // Only the view field ID is kept. The external name of an excluded field is not used.
            excludedFields.add(f.getViewFieldID());
        } else {
            throwBothIncludedAndExcluded();
        }
    }

    private void addVirtualField(final ResourceVirtualField vf) {
        virtualFieldList.add(vf);
    }

    public Resource getChildResource(final String name) {
        for (final Resource r : childResources) {
            // This matches either the singular or the plural name. The first child that matches is
            // returned.
            if (r.name.equals(name) || r.pluralName.equals(name)) {
                return r;
            }
        }
        return null;
    }

    public String getServiceMapFile() {
        return serviceMapFile;
    }

    public void setServiceMapFile(final String serviceMapFile) {
        this.serviceMapFile = serviceMapFile;
    }

    private void setKeyedPaging(final String paging) {
        // Keyed paging is off unless the value says otherwise, because false is passed as the
        // fallback.
        this.useKeyedPaging = XMLBoolean.of(paging, false);
    }

    public boolean usesKeyedPaging() {
        return useKeyedPaging;
    }

    private void setKind(final String s) {
        this.kind = s;
    }

    public String getKind() {
        // An unset or empty kind falls back to the resource name.
        return (kind == null || kind.isEmpty()) ? name : kind;
    }

    private void setIsList(final String isList) {
        this.isList = XMLBoolean.of(isList, true);
    }

    public boolean isList() {
        return isList;
    }
    /**
     *     Constructs the list of ResourceViewFields, taking into account the view
     * fields, and the filtering of the includes, excludes, and overrides. If an
     * included list exists, then the list returned will only contain those fields
     * in that set. If an excluded set exists, then those fields which are excluded
     * will not be included in the returned list. If an excluded set exists and an
     * overridden set exists, then the excluded set will be processed, then the
     * ViewFields included will be overridden names.
     *
     *
     * @param v - the View that has the fields included by this resource
     * @return a list of ResourceViewField objects that represent the Fields and
     * their names that are included in this resource.
     */
    @SuppressWarnings("PMD.AvoidRethrowingException")
    public final List<ResourceViewField> getViewFieldsList(final View v) {
        final List<ResourceViewField> fieldList = new ArrayList<ResourceViewField>();
        // Without an included list, the view's own field order is kept, with excluded fields
        // skipped and overridden ones renamed.
        if (includedFieldList.isEmpty()) {
            for (int iField = 0; iField < v.getFields().getCount(); iField++) {
                ViewField vf;
                try {
                    vf = v.getFields().getFieldByIndex(iField);
                } catch (final Exception e) {
                    // Any failure reading a field is rethrown unchecked, so callers need no
                    // checked handling.
                    throw new RuntimeException("error in getFieldList..", e);
                }
                final String accpacName = vf.getName();
                if (!excludedFields.contains(accpacName)) {
                    ResourceViewField field;
                    if (overrideMap.containsKey(accpacName)) {
                        // This cast holds because addOverriddenField is the only writer and it
                        // stores only ResourceViewField values.
                        field = (ResourceViewField) overrideMap.get(accpacName);
                    } else {
                        field = new ResourceViewField(accpacName, accpacName);
                    }
                    fieldList.add(field);
                }
            }
        } else {
            // The included list is returned in configuration order without checking the view, so
            // it can name fields the view lacks.
            fieldList.addAll(includedFieldList);
        }

        return fieldList;
    }


// This reuses the object passed in, or creates one when it is null.
public static Resource JiBX_ViewResourceBinding_newinstance_1_0(Resource obj, UnmarshallingContext ctx) throws JiBXException {
 if (obj == null) {
 obj = new Resource();
 }

return obj;
}

public static Resource JiBX_ViewResourceBinding_unmarshalAttr_1_0(Resource obj, UnmarshallingContext ctx) throws JiBXException {
ctx.pushTrackedObject(obj);

String nameText, descriptionText, isListText;
// name is read with no default, while description and isList default to null when absent.
obj.setName(nameText = ctx.attributeText((String) null, "name"));
obj.setDescription(descriptionText = ctx.attributeText((String) null, "description", null));
obj.setIsList(isListText = ctx.attributeText((String) null, "isList", null));
ctx.popObject();

return obj;
}

public static Resource JiBX_ViewResourceBinding_unmarshal_1_0(Resource obj, UnmarshallingContext ctx) throws JiBXException {
ctx.pushObject(obj);

String serviceMapFileText;
OptionalFieldsView optionalFieldsValue;
String kindText, reportNameText, viewIDText, definingIndexText, pluralNameText, typeText;
String keyedPagingText;

// Child elements are read in this fixed order. Each one is optional and gives null when missing.
obj.setKind(kindText = ctx.parseElementText((String) null, "kind", null));
obj.setReportName(reportNameText = ctx.parseElementText((String) null, "reportName", null));
obj.setViewID(viewIDText = ctx.parseElementText((String) null, "viewID", null));
obj.setDefiningIndexString(definingIndexText = ctx.parseElementText((String) null, "definingIndex", null));
obj.setPluralName(pluralNameText = ctx.parseElementText((String) null, "pluralName", null));
obj.setType(typeText = ctx.parseElementText((String) null, "type", null));
obj.setKeyedPaging(keyedPagingText = ctx.parseElementText((String) null, "useKeyedPaging", null));
obj.setServiceMapFile(serviceMapFileText = ctx.parseElementText((String) null, "serviceMapFile", null));


// Only the attributes of optionalFields are read. The element is then closed without reading any
// content.
if (((IUnmarshallingContext)ctx).isAt((String) null, "optionalFields")) {
ctx.parseToStartTag((String) null, "optionalFields");
obj.setOptionalFields(optionalFieldsValue = OptionalFieldsView.JiBX_ViewResourceBinding_unmarshalAttr_1_0(OptionalFieldsView.JiBX_ViewResourceBinding_newinstance_1_0((OptionalFieldsView) null, ctx), ctx));
ctx.parsePastStartTag((String) null, "optionalFields");
ctx.parsePastCurrentEndTag((String) null, "optionalFields");
}
else 
{
obj.setOptionalFields(optionalFieldsValue = (OptionalFieldsView) null);
}

// Nested resources are read recursively, and addChildResource links each one back to this
// resource.
if (((IUnmarshallingContext)ctx).isAt((String) null, "resources")) {
ctx.parsePastStartTag((String) null, "resources");
while (((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.Resource").isPresent(ctx)) {
obj.addChildResource((Resource) ((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.Resource").unmarshal((Resource) null, ctx));
}

ctx.parsePastCurrentEndTag((String) null, "resources");
}

// The lists are read in this order: included, excluded, overridden, virtual. Any excluded or
// overridden entry after a non-empty included list throws.
if (((IUnmarshallingContext)ctx).isAt((String) null, "includedFields")) {
ctx.parsePastStartTag((String) null, "includedFields");
while (((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ResourceViewField").isPresent(ctx)) {
obj.addIncludedField((ResourceViewField) ((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ResourceViewField").unmarshal((ResourceViewField) null, ctx));
}

ctx.parsePastCurrentEndTag((String) null, "includedFields");
}

if (((IUnmarshallingContext)ctx).isAt((String) null, "excludedFields")) {
ctx.parsePastStartTag((String) null, "excludedFields");
while (((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ResourceViewField").isPresent(ctx)) {
obj.addExcludedField((ResourceViewField) ((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ResourceViewField").unmarshal((ResourceViewField) null, ctx));
}

ctx.parsePastCurrentEndTag((String) null, "excludedFields");
}

if (((IUnmarshallingContext)ctx).isAt((String) null, "overriddenFields")) {
ctx.parsePastStartTag((String) null, "overriddenFields");
while (((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ResourceViewField").isPresent(ctx)) {
obj.addOverriddenField((ResourceViewField) ((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ResourceViewField").unmarshal((ResourceViewField) null, ctx));
}

ctx.parsePastCurrentEndTag((String) null, "overriddenFields");
}

if (((IUnmarshallingContext)ctx).isAt((String) null, "virtualFields")) {
ctx.parsePastStartTag((String) null, "virtualFields");
while (((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ResourceVirtualField").isPresent(ctx)) {
obj.addVirtualField((ResourceVirtualField) ((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.ResourceVirtualField").unmarshal((ResourceVirtualField) null, ctx));
}

ctx.parsePastCurrentEndTag((String) null, "virtualFields");
}
ctx.popObject();

return obj;
}

public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
((IUnmarshallingContext)ctx).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.Resource").unmarshal(this, ctx);
}

public String JiBX_className() {
return "com.zenvonor.orion.sdata.servlet.accpac.Resource";
}
}
