/*
 * Stand-in of the shop API server that the five client libraries call, since the real server
 * can't be had here. It serves the endpoints that the clients call from in-memory
 * tables that start empty, three images aside. Its payment check is a billing stand-in that never
 * takes a payment, and its TOTP check is a sign-in stand-in.
 */
package com.landalix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.javalin.Javalin;
import io.javalin.http.Context;
import io.javalin.http.Handler;
import io.javalin.http.HandlerType;
import io.javalin.http.UploadedFile;

import org.apache.commons.codec.binary.Base32;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static io.javalin.http.HandlerType.DELETE;
import static io.javalin.http.HandlerType.GET;
import static io.javalin.http.HandlerType.PATCH;
import static io.javalin.http.HandlerType.POST;
import static io.javalin.http.HandlerType.PUT;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

    private static final int DEFAULT_PORT = 8091;
    private static final int PER_PAGE = 10;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final String[] PRODUCT =
        {"name", "description", "price", "is_rental", "brand_id", "category_id"};
    private static final String[] USER_INPUT =
        {"first_name", "last_name", "address", "city", "country", "email"};
    private static final String[] USER =
        {"id", "first_name", "last_name", "address", "city", "country", "email"};
    private static final String[] BILLING = {"billing_address", "billing_city", "billing_country",
        "billing_postcode", "payment_method"};
    private static final String[] INVOICE = {"id", "invoice_number", "invoice_date",
        "billing_address", "billing_city", "billing_country", "billing_postcode", "payment_method",
        "total", "status", "status_message"};
    private static final List<String> MESSAGE_STATUSES = List.of("NEW", "IN_PROGRESS", "RESOLVED");
    private static final List<String> INVOICE_STATUSES = List.of("AWAITING_FULFILLMENT", "ON_HOLD",
        "AWAITING_SHIPMENT", "SHIPPED", "COMPLETED");
    private static final List<String> PAYMENT_METHODS = List.of("bank-transfer", "cash-on-delivery",
        "credit-card", "buy-now-pay-later", "gift-card");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Table brands = new Table();
    private final Table categories = new Table();
    private final Table products = new Table();
    private final Table messages = new Table();
    private final Table replies = new Table();
    private final Table favorites = new Table();
    private final Table images = new Table();
    private final Table invoices = new Table();
    private final Table carts = new Table();
    private final Table users = new Table();
    /** Access token to user id. */
    private final Map<String, Integer> tokens = new HashMap<>();
    /** User id to the key of the TOTP secret handed out at setup. */
    private final Map<Integer, byte[]> totpKeys = new HashMap<>();
    /** Answers GET /users/search with a plain list instead of a page. */
    private final boolean withBugs;
    private final Javalin app;

    private StubServer(boolean withBugs) {
        this.withBugs = withBugs;
        for (String name : List.of("Hammer", "Pliers", "Saw")) {
            JsonObject image = new JsonObject();
            image.addProperty("title", name);
            image.addProperty("file_name", name.toLowerCase(Locale.ROOT) + ".png");
            images.add(image);
        }
        app = Javalin.create(config -> config.showJavalinBanner = false);
        app.exception(ApiError.class, (e, ctx) -> send(ctx, e.status, message(e.getMessage())));
        brandRoutes();
        categoryRoutes();
        productRoutes();
        messageRoutes();
        favoriteRoutes();
        on(GET, "/images", ctx -> send(ctx, array(images.all())));
        invoiceRoutes();
        cartRoutes();
        userRoutes();
        reportRoutes();
        paymentAndTotpRoutes();
    }

    /** Arguments: [port] [--with-bugs]; the port defaults to 8091. */
    public static void main(String[] args) {
        List<String> options = Arrays.asList(args);
        int port = options.stream().filter(a -> !a.startsWith("--")).findFirst()
            .map(Integer::parseInt).orElse(DEFAULT_PORT);
        boolean withBugs = options.contains("--with-bugs");
        StubServer server = start(port, withBugs);
        System.out.println("API stand-in listening on http://localhost:" + server.port()
            + (withBugs ? " (--with-bugs)" : ""));
    }

    /** Starts a stand-in on localhost with an empty store; port 0 takes a free port. */
    public static StubServer start(int port, boolean withBugs) {
        StubServer server = new StubServer(withBugs);
        server.app.start("localhost", port);
        return server;
    }

    public int port() {
        return app.port();
    }

    public void stop() {
        app.stop();
    }

    private void brandRoutes() {
        on(GET, "/brands", ctx -> send(ctx, array(brands.all())));
        on(GET, "/brands/search", ctx -> send(ctx, array(search(brands, ctx, "name"))));
        on(GET, "/brands/{brandId}", ctx -> send(ctx, find(brands, ctx.pathParam("brandId"))));
        on(POST, "/brands", ctx -> send(ctx, 201, brands.add(brand(body(ctx)))));
        on(PUT, "/brands/{brandId}", ctx -> {
            JsonObject brand = find(brands, ctx.pathParam("brandId"));
            replace(brand, brand(body(ctx)), "name", "slug");
            send(ctx, success());
        });
        on(PATCH, "/brands/{brandId}", ctx -> {
            patch(find(brands, ctx.pathParam("brandId")), body(ctx), "name", "slug");
            send(ctx, success());
        });
        on(DELETE, "/brands/{brandId}", ctx -> delete(ctx, brands, find(brands, ctx.pathParam("brandId"))));
    }

    private static JsonObject brand(JsonObject in) {
        require(in, "name", "slug");
        return pick(in, "name", "slug");
    }

    private void categoryRoutes() {
        on(GET, "/categories", ctx -> send(ctx, array(categories.all())));
        on(GET, "/categories/tree", ctx -> {
            List<String> slugs = values(ctx, "by_category_slug");
            send(ctx, array(categories.all().stream()
                .filter(c -> blank(c.get("parent_id")))
                .filter(c -> slugs.isEmpty() || slugs.contains(c.get("slug").getAsString()))
                .map(this::tree).toList()));
        });
        on(GET, "/categories/tree/{categoryId}",
            ctx -> send(ctx, tree(find(categories, ctx.pathParam("categoryId")))));
        on(GET, "/categories/search", ctx -> send(ctx, array(search(categories, ctx, "name"))));
        on(GET, "/categories/{categoryId}",
            ctx -> send(ctx, find(categories, ctx.pathParam("categoryId"))));
        on(POST, "/categories", ctx -> send(ctx, 201, categories.add(category(body(ctx)))));
        on(PUT, "/categories/{categoryId}", ctx -> {
            JsonObject category = find(categories, ctx.pathParam("categoryId"));
            replace(category, category(body(ctx)), "name", "slug", "parent_id");
            send(ctx, success());
        });
        on(DELETE, "/categories/{categoryId}",
            ctx -> delete(ctx, categories, find(categories, ctx.pathParam("categoryId"))));
    }

    private JsonObject category(JsonObject in) {
        require(in, "name", "slug");
        if (!blank(in.get("parent_id"))) {
            existing(categories, in, "parent_id");
        }
        return pick(in, "name", "slug", "parent_id");
    }

    /** The category with its sub-categories nested, at every depth. */
    private JsonObject tree(JsonObject category) {
        JsonObject node = category.deepCopy();
        node.add("sub_categories", array(categories.all().stream()
            .filter(c -> category.get("id").equals(c.get("parent_id"))).map(this::tree).toList()));
        return node;
    }

    private void productRoutes() {
        on(GET, "/products", ctx -> send(ctx, page(ctx, filteredProducts(ctx))));
        on(GET, "/products/search", ctx -> send(ctx, page(ctx, search(products, ctx, "name"))));
        on(GET, "/products/{productId}", ctx -> send(ctx, find(products, ctx.pathParam("productId"))));
        on(GET, "/products/{productId}/related", ctx -> {
            JsonObject product = find(products, ctx.pathParam("productId"));
            send(ctx, array(products.all().stream().filter(p -> p != product)
                .filter(p -> p.get("category_id").equals(product.get("category_id"))).toList()));
        });
        on(POST, "/products", ctx -> send(ctx, 201, products.add(product(body(ctx)))));
        on(PUT, "/products/{productId}", ctx -> {
            JsonObject product = find(products, ctx.pathParam("productId"));
            replace(product, product(body(ctx)), PRODUCT);
            send(ctx, success());
        });
        on(DELETE, "/products/{productId}",
            ctx -> delete(ctx, products, find(products, ctx.pathParam("productId"))));
    }

    private JsonObject product(JsonObject in) {
        require(in, "name", "price");
        decimal(in.get("price").getAsString());
        existing(brands, in, "brand_id");
        existing(categories, in, "category_id");
        return pick(in, PRODUCT);
    }

    private List<JsonObject> filteredProducts(Context ctx) {
        List<String> brandIds = values(ctx, "by_brand");
        List<String> categoryIds = values(ctx, "by_category");
        List<String> rental = values(ctx, "is_rental");
        List<String> between = values(ctx, "between");
        List<String> sort = values(ctx, "sort");
        Stream<JsonObject> rows = products.all().stream();
        if (!brandIds.isEmpty()) {
            rows = rows.filter(p -> brandIds.contains(p.get("brand_id").getAsString()));
        }
        if (!categoryIds.isEmpty()) {
            rows = rows.filter(p -> categoryIds.contains(p.get("category_id").getAsString()));
        }
        if (!rental.isEmpty()) {
            boolean wanted = Boolean.parseBoolean(rental.get(0));
            rows = rows.filter(p -> wanted == (p.has("is_rental") && p.get("is_rental").getAsBoolean()));
        }
        if (between.size() == 3 && between.get(0).equals("price")) {
            double min = decimal(between.get(1));
            double max = decimal(between.get(2));
            rows = rows.filter(p -> p.get("price").getAsDouble() >= min && p.get("price").getAsDouble() <= max);
        }
        Comparator<JsonObject> order = sort.isEmpty() ? null : switch (sort.get(0)) {
            case "name" -> Comparator.comparing(p -> p.get("name").getAsString().toLowerCase(Locale.ROOT));
            case "price" -> Comparator.comparingDouble(p -> p.get("price").getAsDouble());
            default -> null;
        };
        if (order != null) {
            rows = rows.sorted(sort.size() > 1 && sort.get(1).equals("desc") ? order.reversed() : order);
        }
        return rows.toList();
    }

    private void messageRoutes() {
        on(POST, "/messages", ctx -> {
            JsonObject in = body(ctx);
            require(in, "email", "subject", "message");
            JsonObject message = pick(in, "name", "email", "subject", "message");
            message.addProperty("status", "NEW");
            send(ctx, 201, messages.add(message));
        });
        on(GET, "/messages", ctx -> send(ctx, page(ctx, messages.all())));
        on(GET, "/messages/{messageId}", ctx -> send(ctx, find(messages, ctx.pathParam("messageId"))));
        on(POST, "/messages/{messageId}/reply", ctx -> {
            JsonObject message = find(messages, ctx.pathParam("messageId"));
            JsonObject in = body(ctx);
            require(in, "message");
            JsonObject reply = new JsonObject();
            reply.add("message_id", message.get("id"));
            reply.add("message", in.get("message"));
            send(ctx, 201, replies.add(reply));
        });
        on(PUT, "/messages/{messageId}/status", ctx -> {
            JsonObject message = find(messages, ctx.pathParam("messageId"));
            message.addProperty("status", oneOf(body(ctx), "status", MESSAGE_STATUSES));
            send(ctx, success());
        });
        on(POST, "/messages/{messageId}/attach-file", ctx -> {
            JsonObject message = find(messages, ctx.pathParam("messageId"));
            UploadedFile file = ctx.uploadedFile("file");
            if (file == null || file.size() == 0) {
                throw invalid("The file field is required.");
            }
            message.addProperty("attachment", file.filename());
            send(ctx, success());
        });
    }

    private void favoriteRoutes() {
        on(GET, "/favorites", ctx -> {
            JsonObject user = currentUser(ctx);
            send(ctx, array(favorites.all().stream()
                .filter(f -> user.get("id").equals(f.get("user_id")))
                .map(f -> {
                    JsonObject favorite = f.deepCopy();
                    favorite.add("product", products.get(f.get("product_id").getAsString()));
                    return favorite;
                }).toList()));
        });
        on(GET, "/favorites/{favoriteId}",
            ctx -> send(ctx, own(favorites, currentUser(ctx), ctx.pathParam("favoriteId"))));
        on(POST, "/favorites", ctx -> {
            JsonObject user = currentUser(ctx);
            JsonObject product = existing(products, body(ctx), "product_id");
            if (favorites.all().stream().anyMatch(f -> user.get("id").equals(f.get("user_id"))
                && product.get("id").equals(f.get("product_id")))) {
                throw invalid("The product is already a favorite.");
            }
            JsonObject favorite = new JsonObject();
            favorite.add("user_id", user.get("id"));
            favorite.add("product_id", product.get("id"));
            send(ctx, 201, favorites.add(favorite));
        });
        on(DELETE, "/favorites/{favoriteId}",
            ctx -> delete(ctx, favorites, own(favorites, currentUser(ctx), ctx.pathParam("favoriteId"))));
    }

    private void invoiceRoutes() {
        on(POST, "/invoices", ctx -> {
            JsonObject user = currentUser(ctx);
            send(ctx, 201, pick(storeInvoice(body(ctx), user.get("id")), INVOICE));
        });
        on(POST, "/invoices/guest", ctx -> {
            JsonObject in = body(ctx);
            require(in, "email", "first_name", "last_name", "cart_id");
            send(ctx, 201, pick(storeInvoice(in, JsonNull.INSTANCE), INVOICE));
        });
        on(GET, "/invoices", ctx -> send(ctx, page(ctx, views(ownInvoices(ctx).toList(), INVOICE))));
        on(GET, "/invoices/search", ctx -> {
            String q = query(ctx, "q");
            send(ctx, page(ctx, views(ownInvoices(ctx)
                .filter(i -> contains(i, q, "invoice_number", "billing_city", "billing_country"))
                .toList(), INVOICE)));
        });
        on(GET, "/invoices/{invoiceId}",
            ctx -> send(ctx, pick(own(invoices, currentUser(ctx), ctx.pathParam("invoiceId")), INVOICE)));
        on(PUT, "/invoices/{invoiceId}", ctx -> {
            JsonObject invoice = own(invoices, currentUser(ctx), ctx.pathParam("invoiceId"));
            JsonObject in = body(ctx);
            require(in, "billing_address", "billing_city", "billing_country", "payment_method");
            replace(invoice, in, BILLING);
            send(ctx, success());
        });
        on(PATCH, "/invoices/{invoiceId}", ctx -> {
            patch(own(invoices, currentUser(ctx), ctx.pathParam("invoiceId")), body(ctx), BILLING);
            send(ctx, success());
        });
        on(PUT, "/invoices/{invoiceId}/status", ctx -> {
            JsonObject invoice = own(invoices, currentUser(ctx), ctx.pathParam("invoiceId"));
            JsonObject in = body(ctx);
            invoice.addProperty("status", oneOf(in, "status", INVOICE_STATUSES));
            replace(invoice, in, "status_message");
            send(ctx, success());
        });
        on(DELETE, "/invoices/{invoiceId}",
            ctx -> delete(ctx, invoices, own(invoices, currentUser(ctx), ctx.pathParam("invoiceId"))));
        on(GET, "/invoices/{invoice_number}/download-pdf",
            ctx -> ctx.contentType("application/pdf").result(pdf(byNumber(ctx))));
        on(GET, "/invoices/{invoice_number}/download-pdf-status", ctx -> {
            byNumber(ctx);
            JsonObject status = new JsonObject();
            status.addProperty("status", "COMPLETED");
            send(ctx, status);
        });
    }

    /** Stores an invoice of the lines sent or of the cart named; userId is JsonNull for guests. */
    private JsonObject storeInvoice(JsonObject in, JsonElement userId) {
        require(in, "billing_address", "billing_city", "billing_country", "payment_method");
        JsonArray lines = new JsonArray();
        double total = 0;
        for (JsonElement item : invoiceItems(in)) {
            JsonObject itemInput = item.isJsonObject() ? item.getAsJsonObject() : new JsonObject();
            JsonObject product = existing(products, itemInput, "product_id");
            int quantity = quantity(itemInput);
            JsonObject line = new JsonObject();
            line.add("name", product.get("name"));
            JsonObject category = categories.get(product.get("category_id").getAsString());
            if (category != null) {
                line.add("category_name", category.get("name"));
            }
            line.addProperty("quantity", quantity);
            line.add("price", product.get("price"));
            lines.add(line);
            total += quantity * product.get("price").getAsDouble();
        }
        LocalDateTime now = LocalDateTime.now();
        JsonObject invoice = pick(in, BILLING);
        invoice.addProperty("invoice_date", now.format(DATE));
        invoice.addProperty("total", money(total));
        invoice.addProperty("status", "AWAITING_FULFILLMENT");
        invoice.add("user_id", userId);
        invoice.add("lines", lines);
        JsonObject stored = invoices.add(invoice);
        stored.addProperty("invoice_number",
            String.format("INV-%d%06d", now.getYear(), stored.get("id").getAsInt()));
        return stored;
    }

    /** The invoice_items sent, or else the items of the cart that cart_id names. */
    private JsonArray invoiceItems(JsonObject in) {
        JsonElement sent = in.get("invoice_items");
        JsonArray items = sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : null;
        if (items == null && !blank(in.get("cart_id"))) {
            items = existing(carts, in, "cart_id").getAsJsonArray("cart_items");
        }
        if (items == null || items.isEmpty()) {
            throw invalid("The invoice needs invoice_items or the cart_id of a cart that is not empty.");
        }
        return items;
    }

    private Stream<JsonObject> ownInvoices(Context ctx) {
        JsonObject user = currentUser(ctx);
        return invoices.all().stream().filter(i -> user.get("id").equals(i.get("user_id")));
    }

    private JsonObject byNumber(Context ctx) {
        String number = ctx.pathParam("invoice_number");
        return invoices.all().stream()
            .filter(i -> i.get("invoice_number").getAsString().equals(number))
            .findFirst().orElseThrow(StubServer::notFound);
    }

    /** A one-page PDF that shows the invoice's number, date and total. */
    private static byte[] pdf(JsonObject invoice) throws IOException {
        try (PDDocument document = new PDDocument();
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                text.setLeading(18);
                text.newLineAtOffset(72, 720);
                text.showText("Invoice " + invoice.get("invoice_number").getAsString());
                text.newLine();
                text.showText("Date: " + invoice.get("invoice_date").getAsString());
                text.newLine();
                text.showText(String.format(Locale.ROOT, "Total: %.2f", invoice.get("total").getAsDouble()));
                text.endText();
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    private void cartRoutes() {
        on(POST, "/carts", ctx -> {
            JsonObject cart = new JsonObject();
            cart.add("cart_items", new JsonArray());
            send(ctx, 201, pick(carts.add(cart), "id"));
        });
        on(POST, "/carts/{id}", ctx -> {
            JsonArray items = find(carts, ctx.pathParam("id")).getAsJsonArray("cart_items");
            JsonObject in = body(ctx);
            JsonElement productId = existing(products, in, "product_id").get("id");
            int quantity = quantity(in);
            JsonObject item = cartItem(items, productId.getAsString());
            JsonObject result = new JsonObject();
            if (item == null) {
                item = new JsonObject();
                item.add("product_id", productId);
                item.addProperty("quantity", quantity);
                items.add(item);
                result.addProperty("result", "item added");
            } else {
                item.addProperty("quantity", item.get("quantity").getAsInt() + quantity);
                result.addProperty("result", "item updated");
            }
            send(ctx, result);
        });
        on(GET, "/carts/{cartId}", ctx -> send(ctx, find(carts, ctx.pathParam("cartId"))));
        on(PUT, "/carts/{cartId}/product/quantity", ctx -> {
            JsonArray items = find(carts, ctx.pathParam("cartId")).getAsJsonArray("cart_items");
            JsonObject in = body(ctx);
            JsonObject item = cartItem(items, existing(products, in, "product_id").get("id").getAsString());
            int quantity = quantity(in);
            if (item == null) {
                throw notFound();
            }
            item.addProperty("quantity", quantity);
            send(ctx, success());
        });
        on(DELETE, "/carts/{cartId}/product/{productId}", ctx -> {
            JsonArray items = find(carts, ctx.pathParam("cartId")).getAsJsonArray("cart_items");
            JsonObject item = cartItem(items, ctx.pathParam("productId"));
            if (item == null) {
                throw notFound();
            }
            items.remove(item);
            ctx.status(204);
        });
        on(DELETE, "/carts/{cartId}", ctx -> delete(ctx, carts, find(carts, ctx.pathParam("cartId"))));
    }

    private static JsonObject cartItem(JsonArray items, String productId) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("product_id").getAsString().equals(productId)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private void userRoutes() {
        on(POST, "/users/register", ctx -> {
            JsonObject in = body(ctx);
            require(in, "first_name", "last_name", "email", "password");
            uniqueEmail(in, null);
            JsonObject user = pick(in, USER_INPUT);
            user.add("password", in.get("password"));
            send(ctx, 201, pick(users.add(user), USER));
        });
        on(POST, "/users/login", ctx -> {
            JsonObject in = body(ctx);
            require(in, "email", "password");
            JsonObject user = userByEmail(in.get("email").getAsString());
            if (user == null || !user.get("password").equals(in.get("password"))) {
                throw unauthorized();
            }
            send(ctx, token(user));
        });
        on(GET, "/users/me", ctx -> send(ctx, pick(currentUser(ctx), USER)));
        on(GET, "/users/refresh", ctx -> {
            JsonObject user = currentUser(ctx);
            tokens.remove(bearer(ctx));
            send(ctx, token(user));
        });
        on(GET, "/users/logout", ctx -> {
            currentUser(ctx);
            tokens.remove(bearer(ctx));
            send(ctx, message("Successfully logged out"));
        });
        on(POST, "/users/change-password", ctx -> {
            JsonObject user = currentUser(ctx);
            JsonObject in = body(ctx);
            require(in, "current_password", "new_password", "new_password_confirmation");
            if (!user.get("password").equals(in.get("current_password"))) {
                throw invalid("The current_password is wrong.");
            }
            if (!in.get("new_password").equals(in.get("new_password_confirmation"))) {
                throw invalid("The new_password confirmation does not match.");
            }
            user.add("password", in.get("new_password"));
            send(ctx, success());
        });
        on(POST, "/users/forgot-password", ctx -> {
            JsonObject in = body(ctx);
            require(in, "email");
            if (userByEmail(in.get("email").getAsString()) == null) {
                throw invalid("The selected email is invalid.");
            }
            send(ctx, success());
        });
        on(GET, "/users", ctx -> send(ctx, page(ctx, views(users.all(), USER))));
        on(GET, "/users/search", ctx -> {
            List<JsonObject> found = views(search(users, ctx, "first_name", "last_name", "email"), USER);
            send(ctx, withBugs ? array(found) : page(ctx, found));
        });
        on(GET, "/users/{userId}", ctx -> send(ctx, pick(find(users, ctx.pathParam("userId")), USER)));
        on(PUT, "/users/{userId}", ctx -> {
            JsonObject user = find(users, ctx.pathParam("userId"));
            JsonObject in = body(ctx);
            require(in, "first_name", "last_name", "email");
            uniqueEmail(in, user);
            replace(user, in, USER_INPUT);
            patch(user, in, "password");
            send(ctx, success());
        });
        on(DELETE, "/users/{userId}", ctx -> delete(ctx, users, find(users, ctx.pathParam("userId"))));
    }

    private JsonObject userByEmail(String email) {
        return users.all().stream().filter(u -> u.get("email").getAsString().equalsIgnoreCase(email))
            .findFirst().orElse(null);
    }

    private void uniqueEmail(JsonObject in, JsonObject self) {
        JsonObject other = userByEmail(in.get("email").getAsString());
        if (other != null && other != self) {
            throw invalid("The email has already been taken.");
        }
    }

    private JsonObject token(JsonObject user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.put(token, user.get("id").getAsInt());
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.addProperty("token_type", "bearer");
        out.addProperty("expires_in", 3600);
        return out;
    }

    private static String bearer(Context ctx) {
        String header = ctx.header("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
    }

    /** The user whose token the request carries, or 401. */
    private JsonObject currentUser(Context ctx) {
        Integer id = tokens.get(bearer(ctx));
        JsonObject user = id == null ? null : users.get(id.toString());
        if (user == null) {
            throw unauthorized();
        }
        return user;
    }

    /** A row of the table that belongs to the user; another user's row is not found. */
    private static JsonObject own(Table table, JsonObject user, String id) {
        JsonObject row = find(table, id);
        if (!user.get("id").equals(row.get("user_id"))) {
            throw notFound();
        }
        return row;
    }

    private void reportRoutes() {
        on(GET, "/reports/total-sales-per-country", ctx -> {
            Map<String, Double> totals = new HashMap<>();
            invoices.all().forEach(i ->
                totals.merge(i.get("billing_country").getAsString(), i.get("total").getAsDouble(), Double::sum));
            send(ctx, ranked(totals, "country", "total_sales", Long.MAX_VALUE));
        });
        on(GET, "/reports/top10-purchased-products", ctx -> {
            Map<String, Integer> counts = new HashMap<>();
            lines().forEach(l -> counts.merge(l.get("name").getAsString(), l.get("quantity").getAsInt(), Integer::sum));
            send(ctx, ranked(counts, "name", "count", 10));
        });
        on(GET, "/reports/top10-best-selling-categories", ctx -> {
            Map<String, Double> earned = new HashMap<>();
            lines().filter(l -> l.has("category_name")).forEach(l -> earned.merge(l.get("category_name").getAsString(),
                l.get("price").getAsDouble() * l.get("quantity").getAsInt(), Double::sum));
            send(ctx, ranked(earned, "category_name", "total_earned", 10));
        });
        on(GET, "/reports/total-sales-of-years", ctx -> {
            int thisYear = LocalDateTime.now().getYear();
            JsonArray out = new JsonArray();
            for (int year = thisYear - positive(ctx, "years", 1) + 1; year <= thisYear; year++) {
                int wanted = year;
                JsonObject sales = new JsonObject();
                sales.addProperty("year", year);
                sales.addProperty("total", money(invoices.all().stream().filter(i -> date(i).getYear() == wanted)
                    .mapToDouble(i -> i.get("total").getAsDouble()).sum()));
                out.add(sales);
            }
            send(ctx, out);
        });
        on(GET, "/reports/average-sales-per-month",
            ctx -> send(ctx, averages(ctx, "month", LocalDateTime::getMonthValue)));
        on(GET, "/reports/average-sales-per-week",
            ctx -> send(ctx, averages(ctx, "week", d -> d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR))));
        on(GET, "/reports/customers-by-country", ctx -> {
            String country = query(ctx, "country");
            Map<String, Integer> counts = new HashMap<>();
            users.all().stream().filter(u -> !blank(u.get("country")))
                .map(u -> u.get("country").getAsString())
                .filter(c -> country.isEmpty() || c.equals(country))
                .forEach(c -> counts.merge(c, 1, Integer::sum));
            send(ctx, ranked(counts, "country", "amount", Long.MAX_VALUE));
        });
    }

    private Stream<JsonObject> lines() {
        return invoices.all().stream()
            .flatMap(i -> i.getAsJsonArray("lines").asList().stream().map(JsonElement::getAsJsonObject));
    }

    private static LocalDateTime date(JsonObject invoice) {
        return LocalDateTime.parse(invoice.get("invoice_date").getAsString(), DATE);
    }

    /** Mean invoice total and number of invoices for each month or week of the year asked. */
    private JsonArray averages(Context ctx, String unit, ToIntFunction<LocalDateTime> key) {
        int year = positive(ctx, "year", LocalDateTime.now().getYear());
        Map<Integer, List<Double>> totals = new TreeMap<>();
        for (JsonObject invoice : invoices.all()) {
            LocalDateTime date = date(invoice);
            if (date.getYear() == year) {
                totals.computeIfAbsent(key.applyAsInt(date), k -> new ArrayList<>())
                    .add(invoice.get("total").getAsDouble());
            }
        }
        JsonArray out = new JsonArray();
        totals.forEach((period, sums) -> {
            JsonObject row = new JsonObject();
            row.addProperty(unit, period);
            row.addProperty("average", money(sums.stream().mapToDouble(Double::doubleValue).average().orElse(0)));
            row.addProperty("amount", sums.size());
            out.add(row);
        });
        return out;
    }

    /** The figures largest first, at most limit of them, as objects of two fields. */
    private static <N extends Number> JsonArray ranked(Map<String, N> figures, String keyField,
                                                       String valueField, long limit) {
        JsonArray out = new JsonArray();
        figures.entrySet().stream()
            .sorted(Comparator.comparingDouble((Map.Entry<String, N> e) -> e.getValue().doubleValue()).reversed())
            .limit(limit)
            .forEach(e -> {
                JsonObject row = new JsonObject();
                row.addProperty(keyField, e.getKey());
                row.addProperty(valueField, e.getValue() instanceof Double d ? money(d) : e.getValue());
                out.add(row);
            });
        return out;
    }

    private void paymentAndTotpRoutes() {
        on(POST, "/payment/check", ctx -> {
            oneOf(body(ctx), "payment_method", PAYMENT_METHODS);
            send(ctx, 402, message("Payment declined"));
        });
        on(POST, "/totp/setup", ctx -> {
            JsonObject user = currentUser(ctx);
            byte[] key = new byte[20];
            random.nextBytes(key);
            totpKeys.put(user.get("id").getAsInt(), key);
            String secret = new Base32().encodeAsString(key).replace("=", "");
            JsonObject setup = new JsonObject();
            setup.addProperty("secret", secret);
            setup.addProperty("qr_code_url", "otpauth://totp/Landalix:"
                + URLEncoder.encode(user.get("email").getAsString(), UTF_8) + "?secret=" + secret + "&issuer=Landalix");
            send(ctx, setup);
        });
        on(POST, "/totp/verify", ctx -> {
            JsonObject user = currentUser(ctx);
            JsonObject in = body(ctx);
            require(in, "totp");
            byte[] key = totpKeys.get(user.get("id").getAsInt());
            if (key == null) {
                throw invalid("TOTP is not set up for this user.");
            }
            long step = Instant.now().getEpochSecond() / 30;
            for (long s = step - 1; s <= step + 1; s++) {
                if (totp(key, s).equals(in.get("totp").getAsString())) {
                    send(ctx, success());
                    return;
                }
            }
            throw invalid("The totp code is invalid.");
        });
    }

    /** The RFC 6238 code of the key for one 30-second step: HMAC-SHA1, 6 digits. */
    private static String totp(byte[] key, long step) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(Long.BYTES).putLong(step).array());
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
            | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format("%06d", binary % 1_000_000);
    }

    // Shared helpers: routing, JSON in and out, rules and errors.

    /** Registers a route; requests are served one at a time, so the tables need no other lock. */
    private void on(HandlerType method, String path, Handler handler) {
        app.addHttpHandler(method, path, ctx -> {
            synchronized (this) {
                handler.handle(ctx);
            }
        });
    }

    private void send(Context ctx, int status, JsonElement json) {
        ctx.status(status).contentType("application/json").result(gson.toJson(json));
    }

    private void send(Context ctx, JsonElement json) {
        send(ctx, 200, json);
    }

    private static void delete(Context ctx, Table table, JsonObject row) {
        table.remove(row);
        ctx.status(204);
    }

    private static JsonObject body(Context ctx) {
        try {
            JsonElement body = JsonParser.parseString(ctx.body());
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            throw invalid("The body is not valid JSON.");
        }
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private static JsonObject success() {
        JsonObject update = new JsonObject();
        update.addProperty("success", true);
        return update;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** The listed fields of the object that are set, in that order. */
    private static JsonObject pick(JsonObject from, String... fields) {
        JsonObject out = new JsonObject();
        for (String field : fields) {
            if (from.has(field) && !from.get(field).isJsonNull()) {
                out.add(field, from.get(field));
            }
        }
        return out;
    }

    private static List<JsonObject> views(List<JsonObject> rows, String... fields) {
        return rows.stream().map(row -> pick(row, fields)).toList();
    }

    /** PUT: the listed fields take the values sent, and those not sent are cleared. */
    private static void replace(JsonObject row, JsonObject in, String... fields) {
        for (String field : fields) {
            row.remove(field);
        }
        patch(row, in, fields);
    }

    /** PATCH: only the listed fields that were sent change. */
    private static void patch(JsonObject row, JsonObject in, String... fields) {
        pick(in, fields).entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
    }

    private static JsonObject find(Table table, String id) {
        JsonObject row = table.get(id);
        if (row == null) {
            throw notFound();
        }
        return row;
    }

    /** The row that the id in the field names, or 422. */
    private static JsonObject existing(Table table, JsonObject in, String field) {
        JsonElement id = in.get(field);
        JsonObject row = id != null && id.isJsonPrimitive() ? table.get(id.getAsString()) : null;
        if (row == null) {
            throw invalid("The selected " + field + " is invalid.");
        }
        return row;
    }

    private static List<JsonObject> search(Table table, Context ctx, String... fields) {
        String q = query(ctx, "q");
        return table.all().stream().filter(row -> contains(row, q, fields)).toList();
    }

    private static boolean contains(JsonObject row, String q, String... fields) {
        String needle = q.toLowerCase(Locale.ROOT);
        for (String field : fields) {
            if (!blank(row.get(field)) && row.get(field).getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static String query(Context ctx, String name) {
        String value = ctx.queryParam(name);
        return value == null ? "" : value.trim();
    }

    /** Every value of a query parameter, repeated or given as a comma list. */
    private static List<String> values(Context ctx, String name) {
        List<String> values = new ArrayList<>();
        for (String value : ctx.queryParams(name)) {
            for (String part : value.split(",")) {
                if (!part.isBlank()) {
                    values.add(part.trim());
                }
            }
        }
        return values;
    }

    private static int positive(Context ctx, String name, int fallback) {
        String value = query(ctx, name);
        return value.matches("[1-9]\\d{0,8}") ? Integer.parseInt(value) : fallback;
    }

    private static JsonObject page(Context ctx, List<JsonObject> rows) {
        int current = positive(ctx, "page", 1);
        JsonObject page = new JsonObject();
        page.addProperty("current_page", current);
        page.add("data", array(rows.stream().skip((long) (current - 1) * PER_PAGE).limit(PER_PAGE).toList()));
        page.addProperty("last_page", Math.max(1, (rows.size() + PER_PAGE - 1) / PER_PAGE));
        page.addProperty("per_page", PER_PAGE);
        page.addProperty("total", rows.size());
        return page;
    }

    private static boolean blank(JsonElement value) {
        return value == null || value.isJsonNull() || value.isJsonPrimitive() && value.getAsString().isBlank();
    }

    private static void require(JsonObject in, String... fields) {
        for (String field : fields) {
            if (blank(in.get(field))) {
                throw invalid("The " + field + " field is required.");
            }
        }
    }

    private static String oneOf(JsonObject in, String field, List<String> allowed) {
        require(in, field);
        String value = in.get(field).getAsString();
        if (!allowed.contains(value)) {
            throw invalid("The " + field + " must be one of " + String.join(", ", allowed) + ".");
        }
        return value;
    }

    private static int quantity(JsonObject in) {
        JsonElement value = in.get("quantity");
        if (blank(value) || !value.getAsString().matches("[1-9]\\d{0,8}")) {
            throw invalid("The quantity must be a whole number of at least 1.");
        }
        return value.getAsInt();
    }

    private static double decimal(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw invalid("The value " + value + " is not a number.");
        }
    }

    private static double money(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static ApiError notFound() {
        return new ApiError(404, "Requested item not found");
    }

    private static ApiError unauthorized() {
        return new ApiError(401, "Unauthorized");
    }

    private static ApiError invalid(String message) {
        return new ApiError(422, message);
    }

    /** An error answer: its status and {"message": ...}. */
    private static final class ApiError extends RuntimeException {

        private final int status;

        ApiError(int status, String message) {
            super(message, null, false, false);
            this.status = status;
        }
    }
}
