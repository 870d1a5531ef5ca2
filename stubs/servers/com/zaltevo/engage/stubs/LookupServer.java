// A local stand-in for the app's lookup/registration/licence server, for runs and tests.
// n/register registers a device, issues a random token with a TTL and answers an unpaid licence with
// no trial; n/lookup answers for a token it issued from lookup-numbers.tsv; n/license_check always
// refuses (no key is made, nothing passes the licence check).
package com.zaltevo.engage.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class LookupServer {
  /** Token lifetime in seconds, answered as tokenTTL. */
  public static final int TOKEN_TTL_SECONDS = 86_400;

  // ids of the client's Category enum (android/lookup/util/Category.kt)
  private static final Map<String, Integer> CATEGORY_IDS = Map.ofEntries(
      Map.entry("scam", 0), Map.entry("nuisance", 1), Map.entry("telemarketing", 2),
      Map.entry("collections", 3), Map.entry("political", 4), Map.entry("survey", 5),
      Map.entry("charity", 6), Map.entry("health care", 7), Map.entry("public service", 8),
      Map.entry("informational", 9), Map.entry("prison/jail", 10));

  private final SecureRandom random = new SecureRandom();
  private final Map<String, Long> tokenExpiry = new HashMap<>(); // token -> epoch ms
  private final Map<String, String[]> numbers = loadNumbers();
  private HttpServer server;

  public void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/n/register", post(this::register));
    server.createContext("/n/lookup", post(this::lookup));
    server.createContext("/n/license_check", post(request -> reply(403, error("license not granted"))));
    server.start();
  }

  /** The base URL, ending in '/', that Retrofit resolves "n/..." against. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized Reply register(JsonObject request) {
    JsonObject payload = object(request, "payload");
    String oldToken = payload == null ? null : text(payload, "token");
    if (payload == null || text(payload, "devid") == null && oldToken == null) return reply(400, error("missing device"));
    // a refresh sends the old token: it stops working
    if (oldToken != null) tokenExpiry.remove(oldToken);
    byte[] bytes = new byte[20];
    random.nextBytes(bytes);
    String token = HexFormat.of().formatHex(bytes);
    long now = System.currentTimeMillis();
    tokenExpiry.put(token, now + TOKEN_TTL_SECONDS * 1000L);

    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    JsonObject answer = new JsonObject();
    answer.addProperty("token", token);
    answer.addProperty("tokenTTL", TOKEN_TTL_SECONDS);
    // unpaid: no licence, and the trial ends at registration (none is granted)
    answer.addProperty("licenseState", "inactive");
    answer.addProperty("licenseTrialEnd", format.format(new Date(now)));
    answer.addProperty("licenseExpireDate", format.format(new Date(now)));
    return reply(200, answer);
  }

  private synchronized Reply lookup(JsonObject request) {
    JsonObject user = object(request, "user");
    String token = user == null ? null : text(user, "token");
    Long expiry = token == null ? null : tokenExpiry.get(token);
    if (expiry == null || expiry < System.currentTimeMillis()) return reply(401, error("invalid token"));
    JsonObject payload = object(request, "payload");
    String callerId = payload == null ? null : text(payload, "caller_id");
    if (callerId == null) return reply(400, error("missing caller_id"));

    // unknown numbers answer no fields: the client shows them as unknown
    JsonObject answer = new JsonObject();
    String[] entry = numbers.get(digits(callerId));
    if (entry != null) {
      String[] names = {"name", "city", "state", "category"};
      for (int i = 0; i < names.length; i++) {
        if (entry.length > i + 1 && !entry[i + 1].isBlank()) answer.addProperty(names[i], entry[i + 1]);
      }
      Integer categoryId = answer.has("category") ? CATEGORY_IDS.get(entry[4].toLowerCase(Locale.US)) : null;
      if (categoryId != null) answer.addProperty("category_id", categoryId);
    }
    return reply(200, answer);
  }

  // ten digits: a leading North American "1" is dropped
  private static String digits(String number) {
    String digits = number.replaceAll("\\D", "");
    return digits.length() == 11 && digits.startsWith("1") ? digits.substring(1) : digits;
  }

  private static Map<String, String[]> loadNumbers() {
    Map<String, String[]> numbers = new HashMap<>();
    try (InputStream in = LookupServer.class.getResourceAsStream("lookup-numbers.tsv");
         BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      for (String line; (line = reader.readLine()) != null; ) {
        if (line.isBlank() || line.startsWith("#")) continue;
        String[] fields = line.split("\t", -1);
        numbers.put(digits(fields[0]), fields);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return numbers;
  }

  private record Reply(int status, JsonObject body) {}

  private interface Endpoint {
    Reply answer(JsonObject request);
  }

  private static HttpHandler post(Endpoint endpoint) {
    return exchange -> {
      Reply reply;
      if (!exchange.getRequestMethod().equals("POST")) {
        reply = reply(405, error("method not allowed"));
      } else {
        try {
          String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
          reply = endpoint.answer(JsonParser.parseString(body).getAsJsonObject());
        } catch (RuntimeException e) {
          reply = reply(400, error("bad request"));
        }
      }
      send(exchange, reply);
    };
  }

  private static void send(HttpExchange exchange, Reply reply) throws IOException {
    byte[] bytes = reply.body().toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(reply.status(), bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Reply reply(int status, JsonObject body) {
    return new Reply(status, body);
  }

  private static JsonObject error(String message) {
    JsonObject error = new JsonObject();
    error.addProperty("error", message);
    return error;
  }

  private static JsonObject object(JsonObject parent, String name) {
    JsonElement value = parent.get(name);
    return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
  }

  private static String text(JsonObject object, String name) {
    JsonElement value = object.get(name);
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }
}
