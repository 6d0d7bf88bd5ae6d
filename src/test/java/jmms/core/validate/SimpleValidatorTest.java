/*
 * Tests SimpleValidator against rules parsed from column expressions or set on a MetaProperty. It
 * also tests Validators.of, which picks a validator for a property and resolves its named format
 * from the MetaApi. The package-level helpers validation, field and validate are shared with
 * ModelValidatorTest. validate reduces each check to null or the first error message, so each case
 * fits on one line.
 */
package jmms.core.validate;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;

import jmms.core.Ctx;
import jmms.core.TestApi;
import jmms.core.model.MetaApi;
import jmms.core.model.MetaField;
import jmms.core.model.MetaFormat;
import jmms.core.model.MetaProperty;

import leap.core.validation.Validation;
import leap.core.validation.ValidationManager;
import leap.lang.Out;

import org.junit.Test;

import static org.junit.Assert.*;

public class SimpleValidatorTest {

    /**
     * TestApi.get() is called only for its effect, and its result is discarded; it runs before the
     * bean factory lookup that yields the ValidationManager.
     */
    static Validation validation() throws Exception {
        TestApi.get();
        return Ctx.getBeanFactory().getBean(ValidationManager.class).createValidation();
    }

    /**
     * parseString reads the type and the rule keywords from the expression; malformed brackets
     * raise IllegalStateException.
     */
    static MetaField field(String name, String expr) {
        MetaField f = new MetaField();
        f.setName(name);
        f.parseString(expr);
        return f;
    }

    /**
     * Returns the error message or null if valid.
     */
    static String validate(Validator validator, Object value) throws Exception {
        // A new Validation for each call keeps errors from earlier cases out of this result.
        Validation validation = validation();
        boolean valid = validator.validate(validation, value, Out.empty());
        // The returned flag must agree with the recorded errors, so a validator cannot report
        // success while adding an error.
        assertEquals(valid, !validation.hasErrors());
        return valid ? null : validation.errors().first().getMessage();
    }

    @Test
    public void testFieldRules() throws Exception {
        SimpleValidator name = new SimpleValidator("name", field("name", "varchar(50) length[2,5] pattern[^[a-z]+$] not null"));
        assertNull(validate(name, "abc"));
        assertEquals("The string's length must be >= 2", validate(name, "a"));
        assertEquals("The string's length must be <= 5", validate(name, "abcdef"));
        assertEquals("The value did not matches the pattern!", validate(name, "ABC"));
        // null fails here because of "not null"; age below has no such rule and accepts null.
        assertNotNull(validate(name, null));

        SimpleValidator age = new SimpleValidator("age", field("age", "integer range[0,150]"));
        assertNull(validate(age, 20));
        assertNull(validate(age, null));
        // The string "151" is still checked as a number against range[0,150].
        assertEquals("The number must <= 150", validate(age, "151"));
        assertEquals("The number must >= 0", validate(age, -1));

        SimpleValidator status = new SimpleValidator("status", field("status", "varchar(10) enum[a, b]"));
        assertNull(validate(status, "b"));
        // The message prints the allowed list as "[a,b]", without the space written in the
        // expression.
        assertEquals("The value must be one of [a,b]", validate(status, "c"));

        // An empty lower bound in length[,3] leaves the minimum length null, while the maximum is
        // 3.
        MetaField f = field("code", "varchar(10) length[,3]");
        assertNull(f.getMinLength());
        assertEquals(Integer.valueOf(3), f.getMaxLength());
        try {
            field("code", "varchar(10) length[1,3");
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("must closed by ']'"));
        }

        // The overload with extra arguments also returns false for "abcdef", which exceeds the
        // 5-character limit.
        assertTrue(name.validate(null, null, "abcdef", validation(), 1) == false);
    }

    @Test
    public void testArrayAndFormat() throws Exception {
        // minItems and maxItems apply to a List and to an array alike.
        MetaProperty tags = new MetaProperty();
        tags.setMinItems(1);
        tags.setMaxItems(2);
        SimpleValidator v = new SimpleValidator("tags", tags);
        assertNull(validate(v, Arrays.asList("a")));
        assertEquals("The array's size must be >= 1", validate(v, Collections.emptyList()));
        assertEquals("The array's size must <= 2", validate(v, new String[]{"a", "b", "c"}));

        MetaFormat email = new MetaFormat();
        email.setPattern(Pattern.compile(".+@.+"));
        MetaApi api = new MetaApi();
        api.getFormats().put("email", email);

        MetaProperty p = new MetaProperty();
        p.setFormat("email");
        // Validators.of looks up "email" in the api's formats and stores it on the property as the
        // resolved format.
        Validator pv = Validators.of(api, p, "user.email");
        assertSame(email, p.getResolvedFormat());
        assertNull(validate(pv, "a@b"));
        assertEquals("The value did not matches the pattern!", validate(pv, "ab"));

        MetaProperty required = new MetaProperty();
        required.setRequired(true);
        // A property with only required set gets a RequiredValidator, and one with no rules gets
        // null.
        assertTrue(Validators.of(api, required, "r") instanceof RequiredValidator);
        assertNull(Validators.of(api, new MetaProperty(), "n"));
    }
}
