/*
 * Exercises the catalogue groups of the client: brands, categories, products and images are
 * created through StubTest's helpers or the Api classes, then read back, filtered, searched,
 * changed and deleted. Each test starts against a newly started server with an empty store. The
 * ids, totals and list orders asserted here therefore depend only on what that test stored.
 */
package com.landalix.client.v4.api;

import com.landalix.client.v4.model.BrandRequest;
import com.landalix.client.v4.model.BrandResponse;
import com.landalix.client.v4.model.CategoryRequest;
import com.landalix.client.v4.model.CategoryResponse;
import com.landalix.client.v4.model.CategoryTreeResponse;
import com.landalix.client.v4.model.PaginatedProductResponse;
import com.landalix.client.v4.model.ProductRequest;
import com.landalix.client.v4.model.ProductResponse;
import com.landalix.client.with_bugs.model.ImageResponse;

import io.restassured.response.Response;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CatalogTest extends StubTest {

  /**
   * Reduces a product page to its names, in the order the server listed them, for comparing with
   * List.of.
   */
  private static List<String> names(PaginatedProductResponse page) {
    return page.getData().stream().map(ProductResponse::getName).toList();
  }

  @Test
  void brandsAreStoredListedSearchedUpdatedAndDeleted() {
    BrandApi brands = api.brand();
    BrandResponse acme = brands.storeBrand().body(new BrandRequest().name("Acme Tools").slug("acme-tools"))
        .executeAs(r -> r);
    brands.storeBrand().body(new BrandRequest().name("Bolt").slug("bolt")).executeAs(r -> r);

    // Brands come back in the order they were stored, acme-tools before bolt.
    assertEquals(List.of("acme-tools", "bolt"),
        brands.getBrands().executeAs(r -> r).stream().map(BrandResponse::getSlug).toList());
    // The lower-case query bol finds Bolt despite its capital letter, and does not match the other
    // brand.
    assertEquals(List.of("Bolt"),
        brands.searchBrand().qQuery("bol").executeAs(r -> r).stream().map(BrandResponse::getName).toList());
    assertEquals("Acme Tools", brands.getBrand().brandIdPath(acme.getId()).executeAs(r -> r).getName());
    // The update replaces both name and slug, as the next read of the slug shows.
    assertTrue(brands.updateBrand().brandIdPath(acme.getId()).body(new BrandRequest().name("Acme").slug("acme"))
        .executeAs(r -> r).getSuccess());
    assertEquals("acme", brands.getBrand().brandIdPath(acme.getId()).executeAs(r -> r).getSlug());
    // Deleting answers 204, after which one of the two brands remains.
    assertEquals(204, brands.deleteBrand().brandIdPath(acme.getId()).execute(Response::statusCode));
    assertEquals(1, brands.getBrands().executeAs(r -> r).size());
  }

  @Test
  void categoriesAreStoredAsATreeSearchedUpdatedAndDeleted() {
    CategoryApi categories = api.category();
    // This category is top-level because the helper passes a null parent, and its slug is tools
    // because the helper lower-cases the name.
    int tools = category("Tools", null);
    CategoryResponse hammers = categories.storeCategory()
        .body(new CategoryRequest().name("Hammers").slug("hammers").parentId(tools)).executeAs(r -> r);

    assertEquals(List.of(tools, hammers.getId()),
        categories.getCategories().executeAs(r -> r).stream().map(CategoryResponse::getId).toList());
    // Filtering the tree by the slug tools yields that category first, with hammers as its only
    // child.
    List<CategoryTreeResponse> tree = categories.getCategoriesTree().byCategorySlugQuery("tools").executeAs(r -> r);
    assertEquals(List.of(hammers.getId()),
        tree.get(0).getSubCategories().stream().map(CategoryTreeResponse::getId).toList());
    // Reading one category by id returns it as a tree node with its children included.
    CategoryTreeResponse node = categories.getCategory().categoryIdPath(tools).executeAs(r -> r);
    assertEquals("hammers", node.getSubCategories().get(0).getSlug());
    assertEquals(List.of("Hammers"),
        categories.searchCategory().qQuery("ham").executeAs(r -> r).stream().map(CategoryResponse::getName).toList());
    assertTrue(categories.updateCategory().categoryIdPath(hammers.getId())
        .body(new CategoryRequest().name("Top Hammers").slug("top-hammers")).executeAs(r -> r).getSuccess());
    // The update body has no parentId, and afterwards the unfiltered tree lists top-hammers beside
    // tools at the top level.
    assertEquals(List.of("tools", "top-hammers"), categories.getCategoriesTree().executeAs(r -> r).stream()
        .map(CategoryTreeResponse::getSlug).toList());
    assertEquals(204, categories.deleteCategory().categoryIdPath(hammers.getId()).execute(Response::statusCode));
    assertEquals(1, categories.getCategories().executeAs(r -> r).size());
  }

  @Test
  void productsAreFilteredSortedPagedRelatedSearchedUpdatedAndDeleted() {
    ProductApi products = api.product();
    // Twelve products in all. Two hammers of one brand sit in the hand category, and one of them
    // is a rental. Ten drills of the other brand sit in the power category, priced 51 to 60.
    int acme = brand("Acme");
    int bolt = brand("Bolt");
    int hand = category("Hand", null);
    int power = category("Power", null);
    int claw = product("Claw Hammer", 20.0, false, acme, hand);
    product("Sledge Hammer", 35.5, true, acme, hand);
    for (int i = 1; i <= 10; i++) {
      product("Drill " + i, 50 + i, false, bolt, power);
    }

    assertEquals(List.of("Claw Hammer", "Sledge Hammer"), names(products.getProducts().byBrandQuery(acme).executeAs(r -> r)));
    assertEquals(10, products.getProducts().byCategoryQuery(power).executeAs(r -> r).getTotal());
    assertEquals(List.of("Sledge Hammer"), names(products.getProducts().isRentalQuery(true).executeAs(r -> r)));
    // Sorted by price descending, the drills priced 60 down to 51 take the first ten places. Page
    // 2 then holds only the hammers at 35.5 and 20, which implies ten products per page.
    assertEquals(List.of("Sledge Hammer", "Claw Hammer"),
        names(products.getProducts().sortQuery("price,desc").pageQuery(2).executeAs(r -> r)));
    assertEquals("Claw Hammer", products.getProduct().productIdPath(claw).executeAs(r -> r).getName());
    // The related list for the claw hammer contains only the other hammer: neither the claw itself
    // nor any drill.
    assertEquals(List.of("Sledge Hammer"), products.getRelatedProducts().productIdPath(claw).executeAs(r -> r)
        .stream().map(ProductResponse::getName).toList());
    assertEquals(List.of("Claw Hammer", "Sledge Hammer"),
        names(products.searchProduct().qQuery("hammer").pageQuery(1).executeAs(r -> r)));
    // The update turns the claw hammer into a rental, so the rental filter that follows returns
    // both hammers.
    assertTrue(products.updateProduct().productIdPath(claw).body(new ProductRequest().name("Claw Hammer")
        .price(15.0).isRental(true).brandId(acme).categoryId(hand)).executeAs(r -> r).getSuccess());
    assertEquals(List.of("Claw Hammer", "Sledge Hammer"), names(products.getProducts().isRentalQuery(true).executeAs(r -> r)));
    assertEquals(204, products.deleteProduct().productIdPath(claw).execute(Response::statusCode));
    // Deleting one of twelve products leaves a total of 11.
    assertEquals(11, products.getProducts().executeAs(r -> r).getTotal());
  }

  @Test
  void imagesListTheThree() {
    // No image is stored by any test, so these three are what a fresh server lists, in
    // alphabetical order of file name.
    assertEquals(List.of("hammer.png", "pliers.png", "saw.png"), api.image().getImages().executeAs(r -> r).stream()
        .map(ImageResponse::getFileName).toList());
  }

  @Test
  void anEmptyRequiredFieldFailsTheStatusExpectation() {
    // The body sets a name but no slug. The response expectation of 201 then fails, and REST
    // Assured raises an AssertionError whose message carries the actual status, 422.
    AssertionError error = assertThrows(AssertionError.class, () -> api.category().storeCategory()
        .body(new CategoryRequest().name("Tools")).respSpec(r -> r.expectStatusCode(201)).execute(r -> r));
    assertTrue(error.getMessage().contains("422"), error.getMessage());
  }

  @Test
  void anUnknownIdIsNotFound() {
    // No brand is stored in this test, so id 77 cannot exist. Execute without a response
    // expectation hands back the 404 response for inspection.
    Response response = api.brand().getBrand().brandIdPath(77).execute(r -> r);
    assertEquals(404, response.statusCode());
    assertEquals("Requested item not found", response.jsonPath().getString("message"));
  }
}
