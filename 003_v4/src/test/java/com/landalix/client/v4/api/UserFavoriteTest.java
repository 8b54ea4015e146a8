/*
 * Covers the user and favourite groups, and two rules of how Api classes make operations. The user
 * test walks one account through register, login, token refresh and logout, then listing, search,
 * update, password change, forgot-password and deletion. The favourite test stores, lists, reads
 * and deletes one favourite. The last two tests check that getAllOperations builds new operations,
 * each on its own builder, and that a group reqSpec reaches only operations made after it is set.
 */
package com.landalix.client.v4.api;

import com.landalix.client.v4.model.AccountRequest;
import com.landalix.client.v4.model.ChangePasswordRequest;
import com.landalix.client.v4.model.FavoriteRequest;
import com.landalix.client.v4.model.FavoriteResponse;
import com.landalix.client.v4.model.FavoriteWithProductResponse;
import com.landalix.client.v4.model.ForgotPasswordRequest;
import com.landalix.client.v4.model.PaginatedUserResponse;
import com.landalix.client.v4.model.UserResponse;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.response.Response;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserFavoriteTest extends StubTest {

  /**
   * Expects 200, so a login with a wrong password throws here instead of failing at a later step.
   */
  private String login(String email, String password) {
    return api.user().loginCustomer().body(new AccountRequest().email(email).password(password))
        .respSpec(r -> r.expectStatusCode(200)).executeAs(r -> r).getAccessToken();
  }

  @Test
  void usersRegisterLogInRefreshLogOutAndAreManaged() {
    UserApi users = api.user();
    UserResponse ann = users.storeUser().body(user("ann@example.com").city("Utrecht")).executeAs(r -> r);
    users.storeUser().body(user("bob@example.com")).executeAs(r -> r);
    String token = login("ann@example.com", "secret1");

    assertEquals("Utrecht", users.getCurrentCustomerInfo().reqSpec(bearer(token)).executeAs(r -> r).getCity());
    // Refreshing makes the old token invalid, as the 401 on the next call shows; only the
    // refreshed token is used after this.
    String refreshed = users.refreshToken().reqSpec(bearer(token)).executeAs(r -> r).getAccessToken();
    assertEquals(401, users.getCurrentCustomerInfo().reqSpec(bearer(token)).execute(Response::statusCode));
    // Logging out invalidates the refreshed token too, as the following 401 shows.
    assertEquals("Successfully logged out", users.logOut().reqSpec(bearer(refreshed)).executeAs(r -> r).getMessage());
    assertEquals(401, users.getCurrentCustomerInfo().reqSpec(bearer(refreshed)).execute(Response::statusCode));

    // Exactly two users were registered in this test.
    assertEquals(2, users.getUsers().pageQuery(1).executeAs(r -> r).getTotal());
    PaginatedUserResponse found = users.searchUser().qQuery("bob").pageQuery(1).executeAs(r -> r);
    assertEquals(List.of("bob@example.com"), found.getData().stream().map(UserResponse::getEmail).toList());
    assertEquals("Ann", users.getUser().userIdPath(ann.getId()).executeAs(r -> r).getFirstName());
    // user() builds a new body, so the update resends the names and email with only the last name
    // changed.
    assertTrue(users.updateUser().userIdPath(ann.getId()).body(user("ann@example.com").lastName("Smit"))
        .executeAs(r -> r).getSuccess());
    assertEquals("Smit", users.getUser().userIdPath(ann.getId()).executeAs(r -> r).getLastName());

    // Every earlier token is invalid by now, so a fresh login provides the bearer for the password
    // change.
    assertTrue(users.changePassword().reqSpec(bearer(login("ann@example.com", "secret1")))
        .body(new ChangePasswordRequest().currentPassword("secret1").newPassword("secret2")
            .newPasswordConfirmation("secret2")).executeAs(r -> r).getSuccess());
    // This succeeds only with the new password, since the login helper expects 200.
    login("ann@example.com", "secret2");
    assertTrue(users.forgotPassword().body(new ForgotPasswordRequest().email("ann@example.com")).executeAs(r -> r)
        .getSuccess());
    assertEquals(204, users.deleteUser().userIdPath(ann.getId()).execute(Response::statusCode));
    assertEquals(1, users.getUsers().executeAs(r -> r).getTotal());
  }

  @Test
  void favoritesAreStoredListedWithTheirProductAndDeleted() {
    // A favourite needs a stored product, and a product needs a brand and a category first.
    int hammer = product("Hammer", 9.5, false, brand("Acme"), category("Tools", null));
    FavoriteApi favorites = api.favorite().reqSpec(bearer(token("fav@example.com")));

    FavoriteResponse favorite = favorites.storeFavorite().body(new FavoriteRequest().productId(hammer)).executeAs(r -> r);
    List<FavoriteWithProductResponse> listed = favorites.getFavorites().executeAs(r -> r);
    assertEquals(List.of("Hammer"), listed.stream().map(f -> f.getProduct().getName()).toList());
    // A single favourite read by id is typed without the product and gives only its product id,
    // while the list embeds the whole product.
    assertEquals(hammer, favorites.getFavorite().favoriteIdPath(favorite.getId()).executeAs(r -> r).getProductId());
    assertEquals(204, favorites.deleteFavorite().favoriteIdPath(favorite.getId()).execute(Response::statusCode));
    // After the deletion the favourite list is empty.
    assertEquals(List.of(), favorites.getFavorites().executeAs(r -> r));
  }

  @Test
  void getAllOperationsMakesANewOperationPerFactoryInOrderEachOnItsOwnBuilder() {
    List<RequestSpecBuilder> builders = new ArrayList<>();
    // The supplier records each builder it hands out, so the test can count how many operations
    // asked for one.
    BrandApi brands = BrandApi.brand(() -> {
      builders.add(spec());
      return builders.get(builders.size() - 1);
    });
    List<Oper> operations = brands.getAllOperations();

    // The operations come in alphabetical order of their class names, one for each operation of
    // the brand group.
    assertEquals(List.of(BrandApi.DeleteBrandOper.class, BrandApi.GetBrandOper.class, BrandApi.GetBrandsOper.class,
        BrandApi.SearchBrandOper.class, BrandApi.StoreBrandOper.class, BrandApi.UpdateBrandOper.class),
        operations.stream().map(Object::getClass).toList());
    // Six distinct builders for six operations means no two operations share a builder.
    assertEquals(6, builders.stream().distinct().count());
    // A second call makes new operation objects, none of which equals one from the first call.
    assertTrue(brands.getAllOperations().stream().noneMatch(operations::contains));
  }

  @Test
  void theGroupReqSpecReachesOnlyOperationsMadeAfterIt() {
    String token = token("late@example.com");
    FavoriteApi favorites = api.favorite();
    // Made before the group reqSpec is set, so it carries no Authorization header and is refused
    // with 401.
    FavoriteApi.GetFavoritesOper before = favorites.getFavorites();
    favorites.reqSpec(bearer(token));
    // Made after the group reqSpec is set, so it carries the bearer token and succeeds.
    FavoriteApi.GetFavoritesOper after = favorites.getFavorites();

    assertEquals(401, before.execute(Response::statusCode));
    assertEquals(200, after.execute(Response::statusCode));
  }
}
