/*
 * Creates loan products through two static factories that share one map keyed by product id, so
 * each id yields a single shared instance. The first call for an id fixes that product's name, and
 * later calls return the stored product without changing it.
 */
package fr.valvaren.loan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Represents a loan product.
 *
 */
public class LoanProduct {

    /**
     * Shared by fromJson and fromId, so a product first made by one factory is returned by the
     * other with the name it was first given.
     */
    private static Map<String, LoanProduct> cache = new HashMap<>();

    private String name;


    public LoanProduct(String id) {
        if (id == null || "".equals(id))
            throw new IllegalArgumentException("loan product id could not be null");
    }

    public static LoanProduct fromJson(JSONObject json) {
        if (json == null)
            throw new IllegalArgumentException("Could not create product from null object");

        String id = json.optString("id");
        String name = json.optString("name");

        // optString gives an empty string when "id" is missing, so this check also rejects an
        // absent key.
        if (id == null || "".equals(id))
            throw new IllegalArgumentException("Product JSON has no valid ID");

        // For example, id "A" with name "X" and then id "A" with name "Y" both return the product
        // named "X".
        if (!cache.containsKey(id)) {
            LoanProduct product = new LoanProduct(id);
            product.setName(name);
            cache.put(id, product);
        }

        return cache.get(id);
    }

    public static LoanProduct fromId(String id) {
        if (id == null)
            throw new IllegalArgumentException("Could not create product from null object");

        if (!cache.containsKey(id)) {
            LoanProduct product = new LoanProduct(id);
            // The legacy source supplies only an id, so the id also serves as the name.
            product.setName(id);
            cache.put(id, product);
        }

        return cache.get(id);
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
