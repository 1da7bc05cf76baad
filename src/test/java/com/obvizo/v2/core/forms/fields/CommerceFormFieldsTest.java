/*
 * Builds the fields of one commerce form through GBCommerceFormFactory, inside a shop preview
 * opened while a back-office server runs. A field is valid when isFieldFilled and isRegexOK both
 * hold. animateFieldError puts a message on the input, and getFieldData gives the field's JSON key
 * and value without braces. The tests cover each field type and its shown text, the text patterns
 * and their errors, and the values and errors of choice, picker, price, address and file fields.
 * They also cover defaults taken from a signed-in shop user.
 */
package com.obvizo.v2.core.forms.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.mygoodbarber.appdetails.test.ShopPreviewTest;
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager;
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldAddress;
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBasic;
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBreak;
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldCheckboxes;
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldDatePicker;
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldDropdown;
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldFile;
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldPrice;
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldRadio;
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldTimePicker;
import com.obvizo.v2.commerce.module.implementations.GBCommerceFormFactory;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceFormFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import stubserver.BackOfficeServer;

/**
 * The fields of Bakery &amp; Co's "Custom cake" form (section 2010 of its settings) as the commerce
 * module's form factory builds them; in this package, as the form that checks them would be.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommerceFormFieldsTest {

    /**
     * Settings section passed to every createCommerceFormField call.
     */
    private static final String FORM = "2010";
    /**
     * Message every required field shows when left empty: name, budget and address city.
     */
    private static final String REQUIRED = "This field is required";

    /**
     * JUnit creates a new instance for each test, so each test gets its own factory.
     */
    private final ICommerceFormFactory factory = new GBCommerceFormFactory();
    private BackOfficeServer server;
    private Activity bakery;

    @Before
    public void previewBakery() throws Exception {
        server = BackOfficeServer.start(BackOfficeServer.PORT);
        // The server is started first, before bakeryHome opens the preview whose activity every
        // field is built in.
        bakery = ShopPreviewTest.bakeryHome();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private GBFieldCommon field(String fieldId) {
        // Passes no file-picker callback and the non-compact layout. The 100 carries into the
        // guests edit text's id, 101; the compact case passes true and 0 instead.
        return factory.createCommerceFormField(bakery, FORM, fieldId, null, false, 100);
    }

    /**
     * Both checks must hold. An empty field can fail the first, and a filled field with a bad
     * format fails the second.
     */
    private static boolean isValid(GBFieldCommon field) {
        return field.isFieldFilled() && field.isRegexOK();
    }

    /** Types the text in a text field and returns whether the field takes it. */
    private static boolean type(GBFieldCommon field, String text) {
        ((GBMatFieldBasic) field).setText(text);
        // Replaces any earlier text before checking, so one field can be tried with several values
        // in a row.
        return isValid(field);
    }

    /** The message a text input shows once the field shows its error. */
    private static String errorShown(GBFieldCommon field) {
        // The message is read right after animateFieldError. It is "" once the field's value is
        // valid, as the email check shows.
        field.animateFieldError();
        return ((GBMatFieldBasic) field).getEditText().getErrorText();
    }

    @Test
    public void theFactoryBuildsTheFieldOfEachTypeOfTheForm() {
        // The field id is the assertion message, so a wrong class names the field. An unknown id
        // gives a GBFieldEmpty rather than null or an exception.
        Map<String, Class<?>> types = new LinkedHashMap<>();
        for (String textField : new String[]{"name", "email", "phone", "website", "guests", "message", "inscription"}) {
            types.put(textField, GBMatFieldBasic.class);
        }
        types.put("pickup", GBMatFieldBreak.class);
        types.put("size", GBMatFieldRadio.class);
        types.put("extras", GBMatFieldCheckboxes.class);
        types.put("flavour", GBMatFieldDropdown.class);
        types.put("date", GBMatFieldDatePicker.class);
        types.put("time", GBMatFieldTimePicker.class);
        types.put("budget", GBMatFieldPrice.class);
        types.put("address", GBMatFieldAddress.class);
        types.put("picture", GBMatFieldFile.class);
        types.put("no-such-field", GBFieldEmpty.class);
        for (Map.Entry<String, Class<?>> type : types.entrySet()) {
            assertEquals(type.getKey(), type.getValue(), field(type.getKey()).getClass());
        }

        // As the expected strings show, describe lists shown texts line by line and writes an
        // input as "[hint: text]". The "*" of a required field can sit inside the hint, as for
        // email, or on a separate label, as for guests.
        assertEquals("[E-mail *: ]\n", AppDriver.describe(field("email")));
        assertEquals("Number of guests *\n[: ]\n", AppDriver.describe(field("guests")));
        assertEquals(101, ((GBMatFieldBasic) field("guests")).getBasicEditText().getId());
        assertEquals("[Your message: ]\nAllergies, theme, colours...\n", AppDriver.describe(field("message")));
        assertEquals("Pick-up\nAt the shop, 8 rue des Fours\n", AppDriver.describe(field("pickup")));
        assertEquals("Size *\nSmall (6)\nMedium (10)\nLarge (16)\n", AppDriver.describe(field("size")));
        assertEquals("Extras\nCandles\nGift box\n", AppDriver.describe(field("extras")));
        // Date and time come filled in, which is why their getFieldData returns values without any
        // input.
        assertEquals("Pick-up day\n[: Jun 14, 2025]\n", AppDriver.describe(field("date")));
        assertEquals("Pick-up time\n[: 10:30]\n", AppDriver.describe(field("time")));
        assertEquals("EUR\n[Budget *: ]\n€\n", AppDriver.describe(field("budget")));
        assertEquals("Delivery address *\n[Address: ]\n[Address line 2: ]\n[City: ]\n[Region: ]\n[Postal code: ]\n",
                AppDriver.describe(field("address")));
        GBMatFieldAddress address = (GBMatFieldAddress) field("address");
        // The country spinner starts on France, which getFieldData later sends as "fr".
        assertEquals("France", address.getCountrySpinner().getSelectedItem());

        // Building "size" with the compact flag and 0 removes the top and bottom padding that the
        // normal build has.
        assertTrue(field("size").getPaddingTop() > 0);
        GBFieldCommon compact = factory.createCommerceFormField(bakery, FORM, "size", null, true, 0);
        assertEquals(0, compact.getPaddingTop());
        assertEquals(0, compact.getPaddingBottom());
    }

    @Test
    public void eachTextFieldKeepsAGoodValueAndShowsTheErrorOfAWrongOne() {
        GBFieldCommon email = field("email");
        // A domain without a dot fails, and so does trailing text after a valid address.
        assertFalse(type(email, "lea@mail"));
        assertFalse(type(email, "lea@mail.example and more"));
        assertEquals("This e-mail address is not valid", errorShown(email));
        assertTrue(type(email, "lea@mail.example"));
        assertEquals("", errorShown(email));
        // Only the key and value are returned, with no braces, ready to be joined with other
        // fields.
        assertEquals("\"email\":\"lea@mail.example\"", email.getFieldData());

        GBFieldCommon name = field("name");
        // Whitespace-only text counts as empty and shows REQUIRED.
        assertFalse(type(name, "   "));
        assertEquals(REQUIRED, errorShown(name));
        assertTrue(type(name, "Léa"));

        GBFieldCommon guests = field("guests");
        // One comma is taken as the decimal separator and stored as a dot: "12,5" becomes "12.5".
        // Two commas fail.
        assertFalse(type(guests, "1,5,2"));
        assertTrue(type(guests, "12,5"));
        assertEquals("\"guests\":\"12.5\"", guests.getFieldData());

        GBFieldCommon phone = field("phone");
        // Letters fail, a '+' after the start fails, and so does a number as short as three
        // digits. A spaced number with a leading '+' passes.
        assertFalse(type(phone, "call me"));
        assertFalse(type(phone, "06+1234"));
        assertFalse(type(phone, "123"));
        assertTrue(type(phone, "+33 6 12 34 56 78"));

        GBFieldCommon website = field("website");
        assertFalse(type(website, "my bakery"));
        assertFalse(type(website, "bakery.example"));
        assertTrue(type(website, "www.bakery.example"));
        assertTrue(type(website, "https://bakery.example/cakes"));

        GBFieldCommon inscription = field("inscription");
        // The empty inscription fails. Double quotes inside the text are backslash-escaped in the
        // JSON value.
        assertFalse(type(inscription, ""));
        assertTrue(type(inscription, "Happy birthday \"Léa\""));
        assertEquals("\"inscription\":\"Happy birthday \\\"Léa\\\"\"", inscription.getFieldData());
        // cleanField leaves the input empty.
        inscription.cleanField();
        assertEquals("", ((GBMatFieldBasic) inscription).getEditText().getText());
    }

    @Test
    public void choicePickerPriceAddressAndFileFieldsKeepAGoodValueAndShowAMissingOne() {
        GBMatFieldRadio size = (GBMatFieldRadio) field("size");
        // Nothing is chosen at first, so the field is invalid and its label, child 0, turns red.
        // The options sit in the group at child 1, where index 1 is "Medium (10)".
        assertFalse(isValid(size));
        size.animateFieldError();
        assertEquals(Color.RED, ((TextView) size.getChildAt(0)).getCurrentTextColor());
        ((RadioButton) ((android.view.ViewGroup) size.getChildAt(1)).getChildAt(1)).setChecked(true);
        assertTrue(isValid(size));
        assertEquals("\"size\":\"Medium (10)\"", size.getFieldData());

        GBMatFieldCheckboxes extras = (GBMatFieldCheckboxes) field("extras");
        // Valid with nothing ticked. Child 2 is "Gift box", and the data is a JSON array of the
        // ticked labels.
        assertTrue(isValid(extras));
        ((CheckBox) extras.getChildAt(2)).setChecked(true);
        assertEquals("\"extras\":[\"Gift box\"]", extras.getFieldData());

        GBMatFieldDropdown flavour = (GBMatFieldDropdown) field("flavour");
        // Invalid at its first position. Selecting position 2 gives "Vanilla".
        assertFalse(isValid(flavour));
        flavour.getSpinner().setSelection(2);
        assertTrue(isValid(flavour));
        assertEquals("\"flavour\":\"Vanilla\"", flavour.getFieldData());

        // The month is written without a leading zero: "2025-6-14".
        assertEquals("\"date\":\"2025-6-14\"", field("date").getFieldData());
        assertEquals("\"time\":\"10:30\"", field("time").getFieldData());

        GBMatFieldPrice budget = (GBMatFieldPrice) field("budget");
        // Empty shows REQUIRED, and "12 euros" still fails. "12,50" passes and is sent as typed,
        // keeping its comma, unlike the guests field.
        assertFalse(isValid(budget));
        budget.animateFieldError();
        assertEquals(REQUIRED, budget.getPriceEditText().getErrorText());
        budget.getPriceEditText().setText("12 euros");
        assertFalse(isValid(budget));
        budget.getPriceEditText().setText("12,50");
        assertTrue(isValid(budget));
        assertEquals("\"budget\":\"12,50\"", budget.getFieldData());

        GBMatFieldAddress address = (GBMatFieldAddress) field("address");
        address.getAddressEditText().setText("12 rue du Pain");
        assertFalse(isValid(address));
        address.animateFieldError();
        assertEquals("", address.getAddressEditText().getErrorText());
        assertEquals(REQUIRED, address.getCityEditText().getErrorText());
        address.getCityEditText().setText("Lyon");
        address.getStateEditText().setText("Rhône");
        address.getPostalEditText().setText("69002");
        assertTrue(isValid(address));
        assertEquals("\"address\":{\"address\":\"12 rue du Pain\",\"address2\":\"\",\"city\":\"Lyon\",\"state\":\"Rhône\","
                + "\"zipCode\":\"69002\",\"country\":\"fr\"}", address.getFieldData());

        List<GBFieldFile> asked = new ArrayList<>();
        // The callback is asked::add. Clicking the button at child 1 hands the field itself to it
        // once. After setSelectedFile, the field shows the file's last path segment and its data
        // keeps the whole address.
        GBFieldFile picture = (GBFieldFile) factory.createCommerceFormField(bakery, FORM, "picture", asked::add, false, 0);
        ((Button) picture.getChildAt(1)).performClick();
        assertEquals(1, asked.size());
        assertSame(picture, asked.get(0));
        picture.setSelectedFile("content://photos/cake.jpg");
        assertEquals("A picture for the cake\nChoose a file\ncake.jpg\n", AppDriver.describe(picture));
        assertEquals("\"picture\":\"content://photos/cake.jpg\"", picture.getFieldData());
    }

    @Test
    public void mailAndNameFieldsTakeTheSignedInShopUsersWhenEmpty() {
        GBFieldCommon email = field("email");
        // With no shop user signed in, the default leaves email empty.
        factory.setDefaultFieldValue(email);
        assertEquals("", ((GBMatFieldBasic) email).getEditText().getText());

        GBCustomerAddress address = new GBCustomerAddress();
        address.setFirstName("Léa");
        address.setLastName("Martin");
        // Registering signs the shop user in. The test waits until GBApiUserManager reports a
        // logged-in user before asking for defaults again.
        CheckoutAPIManager.INSTANCE.registerUser("lea.martin@mail.example", "cake-lover-1", null, address, null, false, response -> Unit.INSTANCE);
        AppDriver.waitFor(() -> GBApiUserManager.instance().isLoggedIn());

        // Email now takes the user's address, and name takes first and last name joined by a
        // space. A name already typed keeps its text, and phone gets no default.
        factory.setDefaultFieldValue(email);
        assertEquals("lea.martin@mail.example", ((GBMatFieldBasic) email).getEditText().getText());
        GBFieldCommon name = field("name");
        factory.setDefaultFieldValue(name);
        assertEquals("Léa Martin", ((GBMatFieldBasic) name).getEditText().getText());
        GBFieldCommon typed = field("name");
        ((GBMatFieldBasic) typed).setText("Bob");
        factory.setDefaultFieldValue(typed);
        assertEquals("Bob", ((GBMatFieldBasic) typed).getEditText().getText());
        GBFieldCommon phone = field("phone");
        factory.setDefaultFieldValue(phone);
        assertEquals("", ((GBMatFieldBasic) phone).getEditText().getText());
    }
}
