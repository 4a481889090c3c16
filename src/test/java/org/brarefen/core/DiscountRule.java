package org.brarefen.core;

/**
 * The rule class of src/test/resources/discount.xml: the context's "type" and "age" decide the
 * "discount" and "message" that the actions put back.
 */
public class DiscountRule extends BasicRule {

    public DiscountRule(String xmlPath) throws YariException {
        super(xmlPath);
    }

    public String customerType(Context context) {
        return (String) context.get("type");
    }

    public int age(Context context) {
        return (Integer) context.get("age");
    }

    public void setDiscount(Context context, double discount) {
        context.put("discount", discount);
    }

    public void setMessage(Context context, String message) {
        context.put("message", message);
    }
}
