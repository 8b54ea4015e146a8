/*
 * Tests the product group against a server started for each test. One test seeds 12 products
 * across two brands and categories, then checks filters, sorting, paging, related products,
 * search, update and delete. The second test shows that a customizer set on the group is applied
 * when each operation is created, not when it runs.
 */
package com.landalix.client.api;

import com.landalix.client.model.PaginatedProductResponse;
import com.landalix.client.model.ProductRequest;
import com.landalix.client.model.ProductResponse;
import com.landalix.client.model.StoreProductResponse;

import io.restassured.response.Response;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProductApiTest extends StubTest {

  /**
   * Reduces a page to product names in answer order.
   */
  private static List<String> names(PaginatedProductResponse page) {
    return page.getData().stream().map(ProductResponse::getName).toList();
  }

  /**
   * Stores one product with every field set and returns the mapped answer, whose id later reads
   * use.
   */
  private static StoreProductResponse store(ProductApi products, String name, double price, boolean rental,
                                            int brandId, int categoryId) {
    // The description is derived from the name. For example, Drill gets Drill for the job.
    return products.storeProduct().body(new ProductRequest().name(name).description(name + " for the job")
        .price(price).isRental(rental).brandId(brandId).categoryId(categoryId)).executeAs(r -> r);
  }

  @Test
  void productsAreFilteredSortedPagedRelatedSearchedUpdatedAndDeleted() {
    ProductApi products = ProductApi.product(StubTest::spec);
    // Brands have no operation group here, so the StubTest helper posts them directly.
    int acme = brand("Acme");
    int bolt = brand("Bolt");
    int hand = category("Hand", null);
    int power = category("Power", null);
    StoreProductResponse claw = store(products, "Claw Hammer", 20.0, false, acme, hand);
    store(products, "Sledge Hammer", 35.5, true, acme, hand);
    store(products, "Drill", 80.0, false, bolt, power);
    // Nine nails priced 1.0 to 9.0, because the int i widens to double. The products total 12.
    for (int i = 1; i <= 9; i++) {
      store(products, "Nail " + i, i, false, bolt, power);
    }

    // Filtering by brand keeps both hammers, in the order they were stored.
    assertEquals(List.of("Claw Hammer", "Sledge Hammer"), names(products.getProducts().byBrandQuery(acme).executeAs(r -> r)));
    assertEquals(List.of("Claw Hammer", "Sledge Hammer"), names(products.getProducts().byCategoryQuery(hand).executeAs(r -> r)));
    // Only the sledge hammer was stored as a rental.
    assertEquals(List.of("Sledge Hammer"), names(products.getProducts().isRentalQuery(true).executeAs(r -> r)));
    // Ordered by price from high to low, the first three are 80.0, 35.5 and 20.0. The nails cost
    // 9.0 at most, so they come after.
    assertEquals(List.of("Drill", "Sledge Hammer", "Claw Hammer"),
        names(products.getProducts().sortQuery("price,desc").executeAs(r -> r)).subList(0, 3));
    // Sorted by name, the order is Claw Hammer, Drill, Nail 1 to Nail 9, then Sledge Hammer. Page
    // 1 takes the first 10, so page 2 holds the last 2.
    PaginatedProductResponse second = products.getProducts().sortQuery("name,asc").pageQuery(2).executeAs(r -> r);
    assertEquals(List.of("Nail 9", "Sledge Hammer"), names(second));
    // The 12 products at 10 per page give last page 2.
    assertEquals(List.of(2, 2, 12), List.of(second.getCurrentPage(), second.getLastPage(), second.getTotal()));

    ProductResponse read = products.getProduct().productIdPath(claw.getId()).executeAs(r -> r);
    // The mapped fields equal what was stored, with boxed Integer ids and a Double price.
    assertEquals(List.of("Claw Hammer", 20.0, false, acme, hand),
        List.of(read.getName(), read.getPrice(), read.getIsRental(), read.getBrandId(), read.getCategoryId()));
    // The only product related to the claw hammer here is the sledge hammer, the one other product
    // with the same brand and category.
    assertEquals(List.of("Sledge Hammer"), products.getRelatedProducts().productIdPath(claw.getId()).executeAs(r -> r)
        .stream().map(ProductResponse::getName).toList());
    // The search term nail matches all nine nails. They fit on one page, so the last page is 1.
    PaginatedProductResponse nails = products.searchProduct().qQuery("nail").pageQuery(1).executeAs(r -> r);
    assertEquals(List.of(9, 1), List.of(nails.getTotal(), nails.getLastPage()));

    // The update leaves description and rental unset. Only the name change is checked afterwards.
    assertTrue(products.updateProduct().productIdPath(claw.getId()).body(new ProductRequest().name("Claw Hammer XL")
        .price(22.0).brandId(acme).categoryId(hand)).executeAs(r -> r).getSuccess());
    assertEquals("Claw Hammer XL", products.getProduct().productIdPath(claw.getId()).executeAs(r -> r).getName());
    // The delete answers 204 with no body, and then reading the product answers 404.
    assertEquals(204, products.deleteProduct().productIdPath(claw.getId()).execute(Response::statusCode));
    assertEquals(404, products.getProduct().productIdPath(claw.getId()).execute(Response::statusCode));
  }

  /**
   * before is built with the group's customizer still unset. The page=3 query added afterwards
   * reaches only operations made from then on, such as after.
   */
  @Test
  void theGroupReqSpecReachesOnlyOperationsMadeAfterIt() {
    ProductApi products = ProductApi.product(StubTest::spec);
    ProductApi.GetProductsOper before = products.getProducts();
    products.reqSpec(spec -> spec.addQueryParam("page", 3));
    ProductApi.GetProductsOper after = products.getProducts();

    // Without a page parameter the answer is page 1. The tests never paged to 3, so getCurrentPage
    // simply echoes the requested page.
    assertEquals(1, before.executeAs(r -> r).getCurrentPage());
    assertEquals(3, after.executeAs(r -> r).getCurrentPage());
  }
}
