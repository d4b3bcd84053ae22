// Stand-in for the shop's Storefront client library, written for this app.
package com.shopify.buy3;

import com.shopify.graphql.support.Error;

import java.util.Collections;
import java.util.List;

/** A parsed GraphQL answer: its data (null when none) and its errors (empty when none). */
public final class GraphResponse<T> {
    private final T data;
    private final List<Error> errors;

    GraphResponse(T data, List<Error> errors) {
        this.data = data;
        this.errors = errors == null ? Collections.<Error>emptyList() : Collections.unmodifiableList(errors);
    }

    public boolean hasErrors() { return !errors.isEmpty(); }

    public List<Error> errors() { return errors; }

    public T data() { return data; }
}
