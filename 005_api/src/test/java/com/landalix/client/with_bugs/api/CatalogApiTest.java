/*
 * Exercises the brand, category, product and image endpoints, building every API object with
 * StubTest::spec and creating records through the inherited brand, category and product helpers,
 * which return ids. executeAs(r -> r) turns a body into a model object, while execute returns the
 * raw Response for status and error checks. Within a test the steps run in order, because reads,
 * counts and 404s depend on the writes before them. Counts such as exactly three categories assume
 * each test starts without other records of that kind.
 */
package com.landalix.client.with_bugs.api;

import com.landalix.client.with_bugs.model.BrandRequest;
import com.landalix.client.with_bugs.model.BrandResponse;
import com.landalix.client.with_bugs.model.CategoryRequest;
import com.landalix.client.with_bugs.model.CategoryResponse;
import com.landalix.client.with_bugs.model.ImageResponse;
import com.landalix.client.with_bugs.model.PaginatedProductResponse;
import com.landalix.client.with_bugs.model.ProductRequest;
import com.landalix.client.with_bugs.model.ProductResponse;

import io.restassured.response.Response;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CatalogApiTest extends StubTest {

    /**
     * Reduces a product page to the names in its data list, keeping the API's order so that
     * sorting can be compared directly.
     */
    private static List<String> names(PaginatedProductResponse page) {
        return page.getData().stream().map(ProductResponse::getName).toList();
    }

    @Test
    void brandsAreStoredListedSearchedUpdatedAndDeleted() {
        BrandApi brands = BrandApi.brand(StubTest::spec);
        // The id of the stored Acme Tools brand drives every later call in this test.
        BrandResponse acme = brands.storeBrand().body(new BrandRequest().name("Acme Tools").slug("acme-tools"))
                .executeAs(r -> r);
        brands.storeBrand().body(new BrandRequest().name("Bolt").slug("bolt")).executeAs(r -> r);

        // Both brands are listed in the order they were stored. A search for ACME finds only Acme
        // Tools, so the expected match ignores case.
        assertEquals(List.of("Acme Tools", "Bolt"),
                brands.getBrands().executeAs(r -> r).stream().map(BrandResponse::getName).toList());
        assertEquals(List.of(acme.getId()),
                brands.searchBrand().qQuery("ACME").executeAs(r -> r).stream().map(BrandResponse::getId).toList());
        assertEquals("acme-tools", brands.getBrand().brandIdPath(acme.getId()).executeAs(r -> r).getSlug());
        // Update answers only a success flag, so the following read confirms that the new name was
        // stored.
        assertTrue(brands.updateBrand().brandIdPath(acme.getId()).body(new BrandRequest().name("Acme").slug("acme"))
                .executeAs(r -> r).getSuccess());
        assertEquals("Acme", brands.getBrand().brandIdPath(acme.getId()).executeAs(r -> r).getName());
        // Delete answers 204 with no body, which is why its status is read through execute. After
        // that, a read of the same id must give 404.
        assertEquals(204, brands.deleteBrand().brandIdPath(acme.getId()).execute(Response::statusCode));
        assertEquals(404, brands.getBrand().brandIdPath(acme.getId()).execute(Response::statusCode));
    }

    @Test
    void categoriesAreStoredAsATreeSearchedUpdatedAndDeleted() {
        CategoryApi categories = CategoryApi.category(StubTest::spec);
        // A null parent makes Tools and Garden top-level, and Hammers is then stored under Tools.
        int tools = category("Tools", null);
        category("Garden", null);
        CategoryResponse hammers = categories.storeCategory()
                .body(new CategoryRequest().name("Hammers").slug("hammers").parentId(tools)).executeAs(r -> r);

        assertEquals(tools, hammers.getParentId());
        assertEquals(3, categories.getCategories().executeAs(r -> r).size());
        // The tree filtered by the tools slug yields one entry, so Hammers does not appear as an
        // item of its own.
        assertEquals(List.of("tools"), categories.getCategoriesTree().byCategorySlugQuery("tools").executeAs(r -> r)
                .stream().map(CategoryResponse::getSlug).toList());
        assertEquals("Hammers", categories.getCategory().categoryIdPath(hammers.getId()).executeAs(r -> r).getName());
        assertEquals(List.of(hammers.getId()), categories.searchCategory().qQuery("hamm").executeAs(r -> r)
                .stream().map(CategoryResponse::getId).toList());
        // The update resends parentId along with the new name and slug. After the delete, the
        // category count falls from 3 to 2.
        assertTrue(categories.updateCategory().categoryIdPath(hammers.getId())
                .body(new CategoryRequest().name("Mallets").slug("mallets").parentId(tools)).executeAs(r -> r).getSuccess());
        assertEquals("mallets", categories.getCategory().categoryIdPath(hammers.getId()).executeAs(r -> r).getSlug());
        assertEquals(204, categories.deleteCategory().categoryIdPath(hammers.getId()).execute(Response::statusCode));
        assertEquals(2, categories.getCategories().executeAs(r -> r).size());
    }

    @Test
    void productsAreFilteredSortedRelatedSearchedUpdatedAndDeleted() {
        ProductApi products = ProductApi.product(StubTest::spec);
        // Two brands, two categories and four products give each filter a distinct answer: Acme
        // has both hammers, Power has only Drill, and Sledge Hammer is the one rental.
        int acme = brand("Acme");
        int bolt = brand("Bolt");
        int hand = category("Hand", null);
        int power = category("Power", null);
        int claw = product("Claw Hammer", 20.0, false, acme, hand);
        product("Sledge Hammer", 35.5, true, acme, hand);
        product("Saw", 12.0, false, bolt, hand);
        product("Drill", 80.0, false, bolt, power);

        assertEquals(List.of("Claw Hammer", "Sledge Hammer"), names(products.getProducts().byBrandQuery(acme).executeAs(r -> r)));
        assertEquals(List.of("Drill"), names(products.getProducts().byCategoryQuery(power).executeAs(r -> r)));
        assertEquals(List.of("Sledge Hammer"), names(products.getProducts().isRentalQuery(true).executeAs(r -> r)));
        // Both ends are included: Saw at 12.0 and Claw Hammer at 20.0 match, while Sledge Hammer
        // at 35.5 and Drill at 80.0 do not.
        assertEquals(List.of("Claw Hammer", "Saw"), names(products.getProducts().betweenQuery("price,12,20").executeAs(r -> r)));
        assertEquals(List.of("Drill", "Sledge Hammer", "Claw Hammer", "Saw"),
                names(products.getProducts().sortQuery("price,desc").executeAs(r -> r)));
        assertEquals(List.of("Claw Hammer", "Drill", "Saw", "Sledge Hammer"),
                names(products.getProducts().sortQuery("name,asc").executeAs(r -> r)));
        ProductResponse read = products.getProduct().productIdPath(claw).executeAs(r -> r);
        // The int ids box to Integer inside List.of, so they compare equal to the getter values.
        assertEquals(List.of("Claw Hammer", 20.0, acme, hand), List.of(read.getName(), read.getPrice(), read.getBrandId(), read.getCategoryId()));
        // The expected related products are exactly the other two in category Hand. Drill, the
        // only product in Power, is left out.
        assertEquals(List.of("Sledge Hammer", "Saw"), products.getRelatedProducts().productIdPath(claw).executeAs(r -> r)
                .stream().map(ProductResponse::getName).toList());
        assertEquals(2, products.searchProduct().qQuery("hammer").executeAs(r -> r).getTotal());

        // Update sends a full body, repeating name, brand and category alongside the new price of
        // 15.0.
        ProductRequest cheaper = new ProductRequest().name("Claw Hammer").price(15.0).brandId(acme).categoryId(hand);
        assertTrue(products.updateProduct().productIdPath(claw).body(cheaper).executeAs(r -> r).getSuccess());
        // getId returns an Integer, and comparing it with the int claw unboxes it, so == compares
        // values here.
        assertEquals(List.of(15.0), products.getProducts().sortQuery("price,asc").executeAs(r -> r).getData().stream()
                .filter(p -> p.getId() == claw).map(ProductResponse::getPrice).toList());
        assertEquals(204, products.deleteProduct().productIdPath(claw).execute(Response::statusCode));
        assertEquals(3, products.getProducts().executeAs(r -> r).getTotal());
    }

    @Test
    void imagesListTheThree() {
        // This test creates no images, so all three must already exist.
        List<ImageResponse> images = ImageApi.image(StubTest::spec).getImages().executeAs(r -> r);
        assertEquals(List.of(1, 2, 3), images.stream().map(ImageResponse::getId).toList());
        assertTrue(images.stream().allMatch(i -> i.getFileName() != null && i.getTitle() != null));
    }

    @Test
    void anEmptyRequiredFieldFailsTheStatusExpectation() {
        // The response spec expects status 201, but the blank name is answered with 422. The
        // failed expectation surfaces as an AssertionError whose message contains the actual code.
        AssertionError error = assertThrows(AssertionError.class, () -> BrandApi.brand(StubTest::spec).storeBrand()
                .body(new BrandRequest().name(" ").slug("blank")).respSpec(r -> r.expectStatusCode(201)).execute(r -> r));
        assertTrue(error.getMessage().contains("422"), error.getMessage());
    }

    @Test
    void anUnknownIdIsNotFound() {
        // execute(r -> r) returns the raw Response, so the test can read both the 404 status and
        // the message field of the error body.
        Response response = ProductApi.product(StubTest::spec).getProduct().productIdPath(999).execute(r -> r);
        assertEquals(404, response.statusCode());
        assertEquals("Requested item not found", response.jsonPath().getString("message"));
    }
}
