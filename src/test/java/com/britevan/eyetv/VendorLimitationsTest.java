package com.britevan.eyetv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VendorLimitationsTest {

    @Test
    public void emptyEntriesMeanNoLimitAndSetOnesMustMatch() {
        VendorLimitations none = new VendorLimitations();
        none.addAllowedVendor("", "");
        assertTrue(none.isAllowedVendor("Acme", "X1"));

        VendorLimitations maker = new VendorLimitations();
        maker.addAllowedVendor("Acme", "");
        assertTrue(maker.isAllowedVendor("Acme", "X2"));
        assertFalse(maker.isAllowedVendor("Other", "X2"));

        VendorLimitations model = new VendorLimitations();
        model.addAllowedVendor("Acme", "X1");
        assertTrue(model.isAllowedVendor("Acme", "X1"));
        assertFalse(model.isAllowedVendor("Acme", "X2"));
    }
}
