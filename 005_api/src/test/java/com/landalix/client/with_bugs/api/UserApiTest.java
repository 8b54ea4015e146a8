/*
 * Tests the user and favourite operations of UserApi and FavoriteApi against the StubServer of
 * StubTest, and also how the UserApi group hands out operations and request specs. The first test
 * walks one account through registration, token refresh, logout, management, password change and
 * deletion; each step depends on the tokens and password left by the steps before it. The last two
 * tests check the client itself: getAllOperations builds fresh operations from the spec supplier,
 * and a group-level reqSpec only affects operations created after it is set.
 */
package com.landalix.client.with_bugs.api;

import com.landalix.client.with_bugs.model.AccountRequest;
import com.landalix.client.with_bugs.model.ChangePasswordRequest;
import com.landalix.client.with_bugs.model.FavoriteRequest;
import com.landalix.client.with_bugs.model.FavoriteResponse;
import com.landalix.client.with_bugs.model.ForgotPasswordRequest;
import com.landalix.client.with_bugs.model.UserResponse;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.response.Response;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserApiTest extends StubTest {

    /**
     * Returns only the status code, so a refused login can be asserted as 401 instead of failing
     * while the token is read.
     */
    private static int login(UserApi users, String email, String password) {
        return users.loginCustomer().body(new AccountRequest().email(email).password(password)).execute(Response::statusCode);
    }

    @Test
    void usersRegisterLogInRefreshLogOutAndAreManaged() {
        UserApi users = UserApi.user(StubTest::spec);
        UserResponse ann = users.storeUser().body(user("ann@example.com", "NL")).executeAs(r -> r);
        users.storeUser().body(user("bob@example.com", "DE")).executeAs(r -> r);
        String token = users.loginCustomer().body(new AccountRequest().email("ann@example.com").password("secret1"))
                .executeAs(r -> r).getAccessToken();

        assertEquals(ann.getId(), users.getCurrentCustomerInfo().reqSpec(bearer(token)).executeAs(r -> r).getId());
        // Refreshing removes the old token in the stub, which is why the next call with the first
        // token answers 401.
        String refreshed = users.refreshToken().reqSpec(bearer(token)).executeAs(r -> r).getAccessToken();
        assertEquals(401, users.getCurrentCustomerInfo().reqSpec(bearer(token)).execute(Response::statusCode));
        // Logging out removes the refreshed token too, so the user has no valid token until the
        // fresh login further down.
        assertEquals("Successfully logged out", users.logOut().reqSpec(bearer(refreshed)).executeAs(r -> r).getMessage());
        assertEquals(401, users.getCurrentCustomerInfo().reqSpec(bearer(refreshed)).execute(Response::statusCode));

        assertEquals(2, users.getUsers().executeAs(r -> r).getTotal());
        // Both users share the first and last names from user(), so "bob" can only match through
        // the email. With the server's withBugs flag set, search answers a plain array instead of
        // a page, and the result is used here as a list.
        assertEquals(List.of("bob@example.com"), users.searchUser().qQuery("bob").executeAs(r -> r).stream()
                .map(UserResponse::getEmail).toList());
        assertEquals("NL", users.getUser().userIdPath(ann.getId()).executeAs(r -> r).getCountry());
        // The PUT also moves Ann to BE and sends the password "secret1" again, so the logins below
        // still start from that password.
        assertTrue(users.updateUser().userIdPath(ann.getId()).body(user("ann@example.com", "BE").city("Gent"))
                .executeAs(r -> r).getSuccess());
        assertEquals("Gent", users.getUser().userIdPath(ann.getId()).executeAs(r -> r).getCity());

        // A new login is needed because refresh and logout have removed the earlier tokens.
        String fresh = users.loginCustomer().body(new AccountRequest().email("ann@example.com").password("secret1"))
                .executeAs(r -> r).getAccessToken();
        assertTrue(users.changePassword().reqSpec(bearer(fresh)).body(new ChangePasswordRequest()
                .currentPassword("secret1").newPassword("secret2").newPasswordConfirmation("secret2")).executeAs(r -> r)
                .getSuccess());
        assertEquals(200, login(users, "ann@example.com", "secret2"));
        assertEquals(401, login(users, "ann@example.com", "secret1"));
        // The stub only checks that the email belongs to a user; the password stays unchanged.
        assertTrue(users.forgotPassword().body(new ForgotPasswordRequest().email("ann@example.com")).executeAs(r -> r)
                .getSuccess());

        // Deletion answers 204 with no body, and reading the same id afterwards gives 404.
        assertEquals(204, users.deleteUser().userIdPath(ann.getId()).execute(Response::statusCode));
        assertEquals(404, users.getUser().userIdPath(ann.getId()).execute(Response::statusCode));
    }

    @Test
    void favoritesAreStoredListedAndDeletedForTheirUser() {
        String token = token("fav@example.com", "NL");
        int hammer = product("Hammer", 9.5, false, brand("Acme"), category("Tools", null));
        // Favourites are scoped to the token's user, so the group carries the bearer header on
        // every call.
        FavoriteApi favorites = FavoriteApi.favorite(StubTest::spec).reqSpec(bearer(token));

        FavoriteResponse favorite = favorites.storeFavorite().body(new FavoriteRequest().productId(hammer)).executeAs(r -> r);
        assertEquals(hammer, favorite.getProductId());
        assertEquals(List.of(favorite.getId()), favorites.getFavorites().executeAs(r -> r).stream()
                .map(FavoriteResponse::getId).toList());
        assertEquals(hammer, favorites.getFavorite().favoriteIdPath(favorite.getId()).executeAs(r -> r).getProductId());
        assertEquals(204, favorites.deleteFavorite().favoriteIdPath(favorite.getId()).execute(Response::statusCode));
        // Deleting the only favourite leaves an empty list, not a 404.
        assertEquals(List.of(), favorites.getFavorites().executeAs(r -> r));
    }

    @Test
    void withoutATokenTheAnswerIsUnauthorized() {
        // No reqSpec adds a bearer header, so the stub's 401 and its message body come back as
        // they are.
        Response response = FavoriteApi.favorite(StubTest::spec).getFavorites().execute(r -> r);
        assertEquals(401, response.statusCode());
        assertEquals("Unauthorized", response.jsonPath().getString("message"));
    }

    @Test
    void getAllOperationsMakesANewOperationPerFactoryInOrderEachOnItsOwnBuilder() {
        List<RequestSpecBuilder> builders = new ArrayList<>();
        // The supplier records each builder it makes, so the test can count how many operations
        // asked for one.
        UserApi users = UserApi.user(() -> {
            builders.add(spec());
            return builders.get(builders.size() - 1);
        });
        List<Oper> operations = users.getAllOperations();

        // The expected order is the class names sorted by character code, which puts LogOut before
        // LoginCustomer because 'O' comes before 'i'.
        assertEquals(List.of(UserApi.ChangePasswordOper.class, UserApi.DeleteUserOper.class,
                UserApi.ForgotPasswordOper.class, UserApi.GetCurrentCustomerInfoOper.class, UserApi.GetUserOper.class,
                UserApi.GetUsersOper.class, UserApi.LogOutOper.class, UserApi.LoginCustomerOper.class,
                UserApi.RefreshTokenOper.class, UserApi.SearchUserOper.class, UserApi.StoreUserOper.class,
                UserApi.UpdateUserOper.class), operations.stream().map(Object::getClass).toList());
        // Twelve distinct builders for twelve operations means that no two operations share a spec
        // builder.
        assertEquals(12, builders.stream().distinct().count());
        // A second call makes new operations, and none of them equals one from the first call.
        assertTrue(users.getAllOperations().stream().noneMatch(operations::contains));
    }

    @Test
    void theGroupReqSpecReachesOnlyOperationsMadeAfterIt() {
        String token = token("late@example.com", "NL");
        UserApi users = UserApi.user(StubTest::spec);
        // Created before the group's reqSpec is set, so this operation keeps the spec without the
        // token.
        UserApi.GetCurrentCustomerInfoOper before = users.getCurrentCustomerInfo();
        users.reqSpec(bearer(token));
        UserApi.GetCurrentCustomerInfoOper after = users.getCurrentCustomerInfo();

        assertEquals(401, before.execute(Response::statusCode));
        assertEquals(200, after.execute(Response::statusCode));
    }
}
