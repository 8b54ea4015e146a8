/*
 * Drives the category and contact operation groups from end to end against the server that
 * StubTest starts for each test. The exact counts, such as 3 categories and 2 messages, rely on
 * each test starting with nothing stored. Each call builds an operation, sets its path, query or
 * body, and maps the answer with executeAs. A call made with execute and a handler such as
 * Response::statusCode reads the raw answer.
 */
package com.landalix.client.api;

import com.landalix.client.model.AddContactMessageResponse;
import com.landalix.client.model.CategoryRequest;
import com.landalix.client.model.CategoryResponse;
import com.landalix.client.model.CategoryTreeResponse;
import com.landalix.client.model.ContactRequest;
import com.landalix.client.model.ContactResponse;
import com.landalix.client.model.PaginatedContactMessageResponse;

import io.restassured.response.Response;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CategoryContactApiTest extends StubTest {

  /**
   * Reduces tree nodes to their slugs, so that a whole level can be compared with one list.
   */
  private static List<String> slugs(List<CategoryTreeResponse> nodes) {
    return nodes.stream().map(CategoryTreeResponse::getSlug).toList();
  }

  @Test
  void categoriesAreStoredAsATreeSearchedUpdatedAndDeleted() {
    // StubTest::spec supplies a new builder for each operation, pointed at this test's server.
    CategoryApi categories = CategoryApi.category(StubTest::spec);
    CategoryResponse tools = categories.storeCategory()
        .body(new CategoryRequest().name("Tools").slug("tools")).executeAs(r -> r);
    // The helper stores the category with slug hammers under tools and returns the new id for
    // later lookups.
    int hammers = category("Hammers", tools.getId());
    category("Garden", null);

    // The flat list holds every category at every depth: tools, hammers and garden make 3.
    assertEquals(3, categories.getCategories().executeAs(r -> r).size());
    List<CategoryTreeResponse> tree = categories.getCategoriesTree().executeAs(r -> r);
    // The tree lists only the roots, in the order they were stored. Hammers appears nested, not at
    // the top.
    assertEquals(List.of("tools", "garden"), slugs(tree));
    assertEquals(List.of("hammers"), slugs(tree.get(0).getSubCategories()));
    // A child's parent id equals the id of the node it sits under.
    assertEquals(tools.getId(), tree.get(0).getSubCategories().get(0).getParentId());
    // The slug filter cuts the tree down to the matching root.
    assertEquals(List.of("garden"), slugs(categories.getCategoriesTree().byCategorySlugQuery("garden").executeAs(r -> r)));

    // Reading one category returns it as a tree node, so its children come along.
    CategoryTreeResponse node = categories.getCategory().categoryIdPath(tools.getId()).executeAs(r -> r);
    assertEquals(List.of("hammers"), slugs(node.getSubCategories()));
    // The partial term hamm matches only the hammers category, by id.
    assertEquals(List.of(hammers), categories.searchCategory().qQuery("hamm").executeAs(r -> r).stream()
        .map(CategoryResponse::getId).toList());
    // The update sends every field again, including the parent. The answer is just a success flag,
    // not the changed category.
    assertTrue(categories.updateCategory().categoryIdPath(hammers)
        .body(new CategoryRequest().name("Mallets").slug("mallets").parentId(tools.getId())).executeAs(r -> r).getSuccess());
    assertEquals("Mallets", categories.getCategory().categoryIdPath(hammers).executeAs(r -> r).getName());
    // A delete answers 204 with no body, so the status is read raw instead of mapped with
    // executeAs.
    assertEquals(204, categories.deleteCategory().categoryIdPath(hammers).execute(Response::statusCode));
    // Once its only child is deleted, the parent's sub-categories come back as an empty list, not
    // null.
    assertEquals(List.of(), categories.getCategory().categoryIdPath(tools.getId()).executeAs(r -> r).getSubCategories());
  }

  @Test
  void messagesAreSentListedAndRead() {
    ContactApi contact = ContactApi.contact(StubTest::spec);
    // The id in this answer is used below to read the same message back.
    AddContactMessageResponse first = contact.sendMessage().body(new ContactRequest().name("Ann")
        .email("ann@example.com").subject("Delivery").message("Where is my order?")).executeAs(r -> r);
    // This message has no name, and it is still accepted.
    contact.sendMessage().body(new ContactRequest().email("bob@example.com").subject("Refund").message("Too big."))
        .executeAs(r -> r);

    PaginatedContactMessageResponse page = contact.getMessages().pageQuery(1).executeAs(r -> r);
    // Listed in the order sent, and the one page holds both.
    assertEquals(List.of("Delivery", "Refund"), page.getData().stream().map(ContactResponse::getSubject).toList());
    assertEquals(2, page.getTotal());
    ContactResponse read = contact.getMessage().messageIdPath(first.getId()).executeAs(r -> r);
    // Reading back returns every field that was sent, plus the NEW status given to a fresh
    // message.
    assertEquals(List.of("Ann", "ann@example.com", "Where is my order?", "NEW"),
        List.of(read.getName(), read.getEmail(), read.getMessage(), read.getStatus()));
  }

  @Test
  void anEmptyRequiredFieldFailsTheStatusExpectation() {
    // The empty subject is answered with 422. The respSpec expecting 201 makes execute throw an
    // AssertionError before any handler sees the answer.
    AssertionError error = assertThrows(AssertionError.class, () -> ContactApi.contact(StubTest::spec).sendMessage()
        .body(new ContactRequest().email("ann@example.com").subject("").message("Hi"))
        .respSpec(r -> r.expectStatusCode(201)).execute(r -> r));
    // The error text carries the actual status, so it is checked for 422.
    assertTrue(error.getMessage().contains("422"), error.getMessage());
  }

  @Test
  void anUnknownIdIsNotFound() {
    // No respSpec is set, so the 404 does not throw and the raw response reaches the handler.
    Response response = ContactApi.contact(StubTest::spec).getMessage().messageIdPath(42).execute(r -> r);
    assertEquals(404, response.statusCode());
    // The error body holds its text in a message field, read with JsonPath.
    assertEquals("Requested item not found", response.jsonPath().getString("message"));
  }
}
