/*
 * Validates maps and plain beans against a MetaModel named User through ModelValidator, in two
 * constructor configurations. model() keeps two views of each property in step. One is in the API
 * model builder and holds the required and read-only flags; the other is a MetaProperty that holds
 * the length and maximum limits. setApiProperty links them. RequiredValidator is also tested on
 * its own, and messages are read through helpers shared from SimpleValidatorTest.
 */
package jmms.core.validate;

import java.util.HashMap;
import java.util.Map;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaModel;
import jmms.core.model.MetaProperty;

import leap.core.validation.Validation;
import leap.lang.Out;
import leap.web.api.meta.model.MApiModelBuilder;
import leap.web.api.meta.model.MApiPropertyBuilder;

import org.junit.Test;

import static jmms.core.validate.SimpleValidatorTest.validate;
import static jmms.core.validate.SimpleValidatorTest.validation;
import static org.junit.Assert.*;

public class ModelValidatorTest {

    /**
     * The fields mirror the model's properties, so a bean can be validated like the maps.
     */
    public static class User {
        public String name;
        public Integer age;
        public String id;
    }

    private static MetaModel model() {
        MetaModel model = new MetaModel();
        model.setName("User");
        model.setApiModel(new MApiModelBuilder());

        // name is required with at most 5 characters, age is at most 150, and id is read only with
        // at most 1 character.
        addProperty(model, "name", true, false).setMaxLength(5);
        addProperty(model, "age", false, false).setMaximum(150);
        addProperty(model, "id", false, true).setMaxLength(1);
        return model;
    }

    /**
     * The same builder is added to the API model and set on the MetaProperty, so both views share
     * its required and read-only flags.
     */
    private static MetaProperty addProperty(MetaModel model, String name, boolean required, boolean readOnly) {
        MApiPropertyBuilder ap = new MApiPropertyBuilder();
        ap.setName(name);
        ap.setRequired(required);
        ap.setReadOnly(readOnly);
        model.getApiModel().addProperty(ap);

        MetaProperty p = new MetaProperty();
        p.setName(name);
        p.setApiProperty(ap);
        model.addProperty(p);
        return p;
    }

    /**
     * Reads the arguments as key, value pairs; an odd count fails when the missing last value is
     * read.
     */
    private static Map<String, Object> user(Object... kvs) {
        Map<String, Object> map = new HashMap<>();
        for(int i=0;i<kvs.length;i+=2) {
            map.put((String)kvs[i], kvs[i + 1]);
        }
        return map;
    }

    @Test
    public void testValidate() throws Exception {
        // This configuration enforces the required and read-only rules and rejects a null value.
        ModelValidator v = new ModelValidator("user", true, new MetaApi(), model(), false, true);

        assertNull(validate(v, user("name", "bob", "age", 20)));
        User bean = new User();
        bean.name = "bob";
        assertNull(validate(v, bean));

        Validation validation = validation();
        assertFalse(v.validate(validation, user("age", 20), Out.empty()));
        // The error name joins the validator's "user" prefix and the property name.
        assertEquals("user.name", validation.errors().first().getName());
        assertEquals("The property is required!", validation.errors().first().getMessage());

        // "123" is also longer than id's limit of 1, yet the expected message is the read-only
        // one.
        assertEquals("The property is read only", validate(v, user("name", "bob", "id", "123")));
        assertEquals("The string's length must be <= 5", validate(v, user("name", "robert")));
        assertEquals("The number must <= 150", validate(v, user("name", "bob", "age", 200)));
        assertNotNull(validate(v, null));

        // With the other flags the same model accepts a missing name, a read-only id and a null
        // value.
        ModelValidator partial = new ModelValidator("user", false, new MetaApi(), model(), true, false);
        assertNull(validate(partial, user("age", 20, "id", "1")));
        assertNull(validate(partial, null));

        RequiredValidator required = new RequiredValidator("code");
        assertNull(validate(required, "x"));
        // An empty string counts as missing for RequiredValidator.
        assertNotNull(validate(required, ""));
    }
}
