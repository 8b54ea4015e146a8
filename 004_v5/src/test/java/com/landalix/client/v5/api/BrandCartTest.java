/*
 * Runs the brand and cart operations against the stub server that StubTest starts for each test.
 * It checks both the server's answers and the client's wiring. Two tests walk a resource through
 * store, list or search, update, patch and delete, ending with a 404 read. The rest show that a
 * failed response expectation throws an AssertionError naming the actual status, and that
 * getAllOperations makes new operations on separate builders. They also show that a group-level
 * reqSpec reaches only operations made after it.
 */
package com.landalix.client.v5.api;

import com.landalix.client.v5.model.AddItemRequest;
import com.landalix.client.v5.model.BrandRequest;
import com.landalix.client.v5.model.BrandResponse;
import com.landalix.client.v5.model.CartResponse;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.response.Response;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BrandCartTest extends StubTest {

    /**
     * Turns each item into productIdxquantity, so product 7 with quantity 5 gives 7x5, and a whole
     * cart compares as one ordered list.
     */
    private static List<String> items(CartResponse cart) {
        return cart.getCartItems().stream().map(i -> i.getProductId() + "x" + i.getQuantity()).toList();
    }

    @Test
    void brandsAreStoredListedSearchedUpdatedPatchedAndDeleted() {
        BrandApi brands = api.brand();
        BrandResponse acme = brands.storeBrand().body(new BrandRequest().name("Acme").slug("acme")).executeAs(r -> r);
        brands.storeBrand().body(new BrandRequest().name("Bolt").slug("bolt")).executeAs(r -> r);

        // Expects the brands in the order they were stored, Acme then Bolt.
        assertEquals(List.of("Acme", "Bolt"), brands.getBrands().executeAs(r -> r).stream().map(BrandResponse::getName).toList());
        // The partial query acm matches Acme only, not Bolt.
        assertEquals(List.of(acme.getId()),
                brands.searchBrand().qQuery("acm").executeAs(r -> r).stream().map(BrandResponse::getId).toList());
        assertTrue(brands.updateBrand().brandIdPath(acme.getId()).body(new BrandRequest().name("Acme Tools").slug("acme-tools"))
                .executeAs(r -> r).getSuccess());
        // The patch sends only a slug. The read below still shows the updated name, so unsent
        // fields keep their values.
        assertTrue(brands.patchBrand().brandIdPath(acme.getId()).body(new BrandRequest().slug("acme-2"))
                .executeAs(r -> r).getSuccess());
        BrandResponse patched = brands.getBrand().brandIdPath(acme.getId()).executeAs(r -> r);
        assertEquals(List.of("Acme Tools", "acme-2"), List.of(patched.getName(), patched.getSlug()));
        // execute with Response::statusCode returns the status instead of a mapped body, which
        // suits a 204 answer.
        assertEquals(204, brands.deleteBrand().brandIdPath(acme.getId()).execute(Response::statusCode));
        assertEquals(404, brands.getBrand().brandIdPath(acme.getId()).execute(Response::statusCode));
    }

    @Test
    void cartsGetItemsAddedSummedChangedAndDeleted() {
        int hammer = product("Hammer", 12.0);
        int saw = product("Saw", 20.0);
        CartApi carts = api.cart();
        // The 201 expectation makes executeAs throw if the cart is not created.
        int cart = carts.createCart().respSpec(r -> r.expectStatusCode(201)).executeAs(r -> r).getId();

        assertEquals("item added", carts.addItem().idPath(cart).body(new AddItemRequest().productId(hammer).quantity(2))
                .executeAs(r -> r).getResult());
        // Adding a product already in the cart answers item updated and adds to its quantity: 2
        // plus 3 gives the 5 checked below.
        assertEquals("item updated", carts.addItem().idPath(cart).body(new AddItemRequest().productId(hammer).quantity(3))
                .executeAs(r -> r).getResult());
        carts.addItem().idPath(cart).body(new AddItemRequest().productId(saw).quantity(1)).executeAs(r -> r);
        assertEquals(List.of(hammer + "x5", saw + "x1"), items(carts.getCart().cartIdPath(cart).executeAs(r -> r)));

        // Unlike addItem, this sets the quantity: the saw goes from 1 to 4, not 5.
        assertTrue(carts.updateCartQuantity().cartIdPath(cart).body(new AddItemRequest().productId(saw).quantity(4))
                .executeAs(r -> r).getSuccess());
        assertEquals(204, carts.deleteProductFromCart().cartIdPath(cart).productIdPath(hammer).execute(Response::statusCode));
        assertEquals(List.of(saw + "x4"), items(carts.getCart().cartIdPath(cart).executeAs(r -> r)));
        assertEquals(204, carts.deleteCart().cartIdPath(cart).execute(Response::statusCode));
        assertEquals(404, carts.getCart().cartIdPath(cart).execute(Response::statusCode));
    }

    @Test
    void anEmptyRequiredFieldFailsTheStatusExpectation() {
        int cart = api.cart().createCart().executeAs(r -> r).getId();
        // No product id is set, so the server answers 422. The expectation of 200 then makes
        // execute throw an AssertionError whose message contains 422.
        AssertionError error = assertThrows(AssertionError.class, () -> api.cart().addItem().idPath(cart)
                .body(new AddItemRequest().quantity(1)).respSpec(r -> r.expectStatusCode(200)).execute(r -> r));
        assertTrue(error.getMessage().contains("422"), error.getMessage());
    }

    @Test
    void anUnknownIdIsNotFound() {
        // No cart is created in this test and each test gets a new server, so id 5 is unknown.
        Response response = api.cart().getCart().cartIdPath(5).execute(r -> r);
        assertEquals(404, response.statusCode());
        assertEquals("Requested item not found", response.jsonPath().getString("message"));
    }

    @Test
    void getAllOperationsMakesANewOperationPerFactoryInOrderEachOnItsOwnBuilder() {
        List<RequestSpecBuilder> builders = new ArrayList<>();
        // The supplier records every builder it hands out, so the test can count them.
        CartApi carts = CartApi.cart(() -> {
            builders.add(spec());
            return builders.get(builders.size() - 1);
        });
        List<Oper> operations = carts.getAllOperations();

        // Expects one operation of each of the six kinds, in this order.
        assertEquals(List.of(CartApi.AddItemOper.class, CartApi.CreateCartOper.class, CartApi.DeleteCartOper.class,
                CartApi.DeleteProductFromCartOper.class, CartApi.GetCartOper.class, CartApi.UpdateCartQuantityOper.class),
                operations.stream().map(Object::getClass).toList());
        // Six distinct builders show that the supplier ran once per operation.
        assertEquals(6, builders.stream().distinct().count());
        // A second call returns new operation objects, none of them from the first list.
        assertTrue(carts.getAllOperations().stream().noneMatch(operations::contains));
    }

    @Test
    void theGroupReqSpecReachesOnlyOperationsMadeAfterIt() {
        BrandApi brands = api.brand();
        brands.storeBrand().body(new BrandRequest().name("Acme").slug("acme")).executeAs(r -> r);
        BrandApi.SearchBrandOper before = brands.searchBrand();
        // Stored only for later operations; before was built without it.
        brands.reqSpec(spec -> spec.addQueryParam("q", "bolt"));
        BrandApi.SearchBrandOper after = brands.searchBrand();

        // before searches with no q and finds Acme, while after searches for bolt and finds
        // nothing.
        assertEquals(1, before.executeAs(r -> r).size());
        assertEquals(0, after.executeAs(r -> r).size());
    }
}
