// A local stand-in for the Engage API server (the SDK's EngageEndpoint), for runs and tests.
// It issues challenge codes, API keys and content tokens, keeps registrations by number, serves the
// content that a test puts, and records telemetry uploads, done outcomes and finished clean pushes.
// What a real server sends by SMS or push is read through lastCodeSentTo and challengePushFor, as a
// phone or the FCM host would.
package com.zaltevo.engage.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class EngageServer {
  /** One telemetry upload (PUT /tel/v2/add or /tel/v2/open/add): its path, headers and body. */
  public record TelemetryUpload(String path, Map<String, String> headers, JsonObject body) {
    public List<JsonObject> events() {
      List<JsonObject> events = new ArrayList<>();
      JsonElement array = body.get("events");
      if (array != null && array.isJsonArray()) {
        array.getAsJsonArray().forEach(e -> events.add(e.getAsJsonObject()));
      }
      return events;
    }
  }

  /** The code that the client reported to a content's done URL. */
  public record DoneOutcome(String contentId, String callingNumber, String code) {}

  /** A clean push that the client reported done (POST /tel/v2/cleanupDone): the push's id. */
  public record CleanupDone(String platformId, String id) {}

  private record Challenge(String type, String number, String code, long createdAt) {}

  private record Content(String id, String callingNumber, String jwt, String body) {}

  private record Reply(int status, String text) {}

  private static final class Registration {
    String apiKey;
    String platformId;
    JsonObject tokenUpdate;
    final Deque<String> commands = new ArrayDeque<>();
    final List<Map<String, String>> undelivered = new ArrayList<>();
  }

  private static final long CHALLENGE_TTL_MS = 10 * 60_000L;
  private static final int INITIATIONS_PER_MINUTE = 5;
  private static final long CONTENT_TTL_SECONDS = 86_400L;
  private static final Pattern E164 = Pattern.compile("\\+[1-9]\\d{6,14}");

  private final SecureRandom random = new SecureRandom();
  private final Map<String, Challenge> challenges = new HashMap<>(); // by challenge key
  private final Map<String, Registration> registrations = new HashMap<>(); // by number
  private final Map<String, Deque<Long>> initiations = new HashMap<>();
  private final Map<String, String> smsSent = new HashMap<>();
  private final Map<String, Map<String, String>> pushesSent = new HashMap<>();
  private final Map<String, Content> contents = new HashMap<>();
  private final List<TelemetryUpload> telemetry = new ArrayList<>();
  private final List<DoneOutcome> doneOutcomes = new ArrayList<>();
  private final List<CleanupDone> cleanupsDone = new ArrayList<>();
  private HttpServer server;

  public void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The base URL without a trailing slash: the client appends "/challenge/...", "/tokens/v1"... */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** The code of the last SMS challenge sent to the number, or null. */
  public synchronized String lastCodeSentTo(String number) {
    return smsSent.get(number);
  }

  /** The data of the last challenge push (PIN or push challenge) sent for the number, or null. */
  public synchronized Map<String, String> challengePushFor(String number) {
    Map<String, String> data = pushesSent.get(number);
    return data == null ? null : new LinkedHashMap<>(data);
  }

  /** Stores content (a JSON object) for a calling number; answers the push data that announces it. */
  public synchronized Map<String, String> putContent(String callingNumber, String contentJson) {
    return putContent(callingNumber, contentJson, 2);
  }

  /**
   * Version 2 ("content2") serves {"version":2,"aNumbers":[number],"content":{...}}; version 1
   * ("content") serves the content itself and names the number in the push.
   */
  public synchronized Map<String, String> putContent(String callingNumber, String contentJson, int version) {
    JsonObject body = new JsonObject();
    body.addProperty("version", 2);
    JsonArray numbers = new JsonArray();
    numbers.add(callingNumber);
    body.add("aNumbers", numbers);
    body.add("content", JsonParser.parseString(contentJson).getAsJsonObject());
    String served = version == 1 ? body.get("content").toString() : body.toString();
    Content content = new Content(UUID.randomUUID().toString(), callingNumber, newKey(), served);
    contents.put(content.id(), content);
    long now = System.currentTimeMillis() / 1000;
    Map<String, String> data = new LinkedHashMap<>();
    data.put("cyd.owner", "cyd");
    data.put("cyd.type", version == 1 ? "content" : "content2");
    if (version == 1) data.put("callingNumber", callingNumber);
    data.put("cyd.id", content.id());
    data.put("cyd.cid", content.id());
    data.put("cyd.cvid", UUID.nameUUIDFromBytes(callingNumber.getBytes(StandardCharsets.UTF_8)).toString());
    data.put("cyd.nbf", String.valueOf(now));
    data.put("cyd.exp", String.valueOf(now + CONTENT_TTL_SECONDS));
    data.put("jwt", content.jwt());
    data.put("getUrl", url() + "/content/" + content.id());
    data.put("doneUrl", url() + "/content/" + content.id() + "/done");
    return data;
  }

  /** Content that the push did not reach: queued for a registered number with its command. */
  public synchronized Map<String, String> queueUndeliveredContent(String registeredNumber, String callingNumber, String contentJson) {
    Registration registration = registrations.get(registeredNumber);
    if (registration == null) throw new IllegalStateException(registeredNumber + " is not registered");
    Map<String, String> data = putContent(callingNumber, contentJson);
    registration.undelivered.add(data);
    if (!registration.commands.contains("getUndeliveredContent")) registration.commands.add("getUndeliveredContent");
    return data;
  }

  /** Queues a command (refreshToken, getUndeliveredContent, getRemoteConfig) for a registered number. */
  public synchronized void queueCommand(String registeredNumber, String command) {
    Registration registration = registrations.get(registeredNumber);
    if (registration == null) throw new IllegalStateException(registeredNumber + " is not registered");
    registration.commands.add(command);
  }

  public synchronized boolean isRegistered(String number) {
    return registrations.containsKey(number);
  }

  /** The API key the server holds for the registered number, or null. */
  public synchronized String apiKeyOf(String number) {
    Registration registration = registrations.get(number);
    return registration == null ? null : registration.apiKey;
  }

  /** The last body that PUT /tokens/v1 sent for the number, or null. */
  public synchronized JsonObject tokenUpdateOf(String number) {
    Registration registration = registrations.get(number);
    return registration == null || registration.tokenUpdate == null ? null : registration.tokenUpdate.deepCopy();
  }

  public synchronized List<TelemetryUpload> telemetry() {
    return new ArrayList<>(telemetry);
  }

  public synchronized List<DoneOutcome> doneOutcomes() {
    return new ArrayList<>(doneOutcomes);
  }

  public synchronized List<CleanupDone> cleanupsDone() {
    return new ArrayList<>(cleanupsDone);
  }

  private void handle(HttpExchange exchange) throws IOException {
    Reply reply;
    try {
      // an endpoint with a trailing slash gives "//challenge/...", which URI reads as a host
      String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/{2,}", "/");
      byte[] body = exchange.getRequestBody().readAllBytes();
      synchronized (this) {
        reply = route(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body);
      }
    } catch (RuntimeException e) {
      reply = new Reply(400, "BadRequest");
    }
    byte[] bytes = reply.text().getBytes(StandardCharsets.UTF_8);
    boolean json = reply.text().startsWith("{") || reply.text().startsWith("[");
    exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "text/plain");
    exchange.sendResponseHeaders(reply.status(), bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private Reply route(String method, String path, Headers headers, byte[] body) {
    String bearer = bearer(headers);
    String[] parts = path.split("/");
    if (method.equals("POST") && path.startsWith("/challenge/v1/initiate/")) return initiate(parts[4], json(body));
    if (method.equals("POST") && path.startsWith("/challenge/v1/verify/")) return verify(parts[4], bearer, json(body));
    if (method.equals("PUT") && path.equals("/challenge/v1/disablenumber/pin")) return disable(bearer, json(body));
    if (method.equals("PUT") && path.equals("/challenge/v1/changenumber/pin")) return changeNumber(bearer, json(body));
    if (method.equals("PUT") && path.equals("/tokens/v1")) return updateToken(bearer, json(body));
    if (method.equals("GET") && path.equals("/tel/v2/commands")) return commands(bearer);
    if (method.equals("GET") && path.equals("/tel/v2/undeliveredContent")) return undelivered(bearer);
    if (method.equals("PUT") && (path.equals("/tel/v2/add") || path.equals("/tel/v2/open/add"))) {
      return recordTelemetry(path, headers, bearer, json(body));
    }
    if (path.startsWith("/content/")) return content(method, parts, bearer, body);
    if (method.equals("POST") && path.equals("/tel/v2/cleanupDone")) return cleanupDone(bearer, json(body));
    return new Reply(404, "NotFound");
  }

  private Reply initiate(String type, JsonObject request) {
    if (!List.of("sms", "pin", "push").contains(type)) return new Reply(404, "NotFound");
    String number = text(request, "phoneNumber", text(request, "number", null));
    if (number == null) return new Reply(400, "MissingPhoneNumber");
    if (!E164.matcher(number).matches()) return new Reply(400, "InvalidPhoneNumber");
    long now = System.currentTimeMillis();
    Deque<Long> times = initiations.computeIfAbsent(number, n -> new ArrayDeque<>());
    while (!times.isEmpty() && now - times.peekFirst() > 60_000L) times.pollFirst();
    if (times.size() >= INITIATIONS_PER_MINUTE) return new Reply(429, "RateLimited");
    times.addLast(now);

    String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
    // a new challenge replaces the number's open one
    challenges.values().removeIf(open -> open.number().equals(number));
    String key = newKey();
    challenges.put(key, new Challenge(type, number, code, now));
    if (type.equals("sms")) {
      smsSent.put(number, code);
    } else {
      // PIN and push challenges complete through a challenge push to the device
      Map<String, String> push = new LinkedHashMap<>();
      push.put("cyd.owner", "cyd");
      push.put("cyd.type", "challenge");
      push.put("cyd.challenge_version", "1");
      push.put("cyd.challenge_code", code);
      pushesSent.put(number, push);
    }
    JsonObject answer = new JsonObject();
    answer.addProperty("challengeKey", key);
    return new Reply(200, answer.toString());
  }

  private Reply verify(String type, String key, JsonObject request) {
    Challenge challenge = key == null ? null : challenges.get(key);
    if (challenge == null || !challenge.type().equals(type)
        || System.currentTimeMillis() - challenge.createdAt() > CHALLENGE_TTL_MS) {
      return new Reply(401, "InvalidChallengeKey");
    }
    if (!challenge.code().equals(text(request, "code", ""))) return new Reply(400, "InvalidCode");
    challenges.remove(key);
    Registration registration = registrations.computeIfAbsent(challenge.number(), n -> new Registration());
    registration.apiKey = newKey();
    if (registration.platformId == null) registration.platformId = UUID.randomUUID().toString();
    return keys(registration);
  }

  private Reply disable(String bearer, JsonObject request) {
    String number = text(request, "oldPhoneNumber", null);
    Registration registration = number == null ? null : registrations.get(number);
    if (registration == null) return new Reply(404, "NotRegistered");
    if (!registration.apiKey.equals(bearer)) return new Reply(401, "Unauthorized");
    registrations.remove(number);
    return new Reply(200, "{}");
  }

  private Reply changeNumber(String bearer, JsonObject request) {
    String oldNumber = text(request, "oldPhoneNumber", null);
    String newNumber = text(request, "newPhoneNumber", null);
    Registration old = oldNumber == null ? null : registrations.get(oldNumber);
    if (old == null) return new Reply(404, "OldNumberNotRegistered");
    if (!old.apiKey.equals(bearer)) return new Reply(401, "Unauthorized");
    if (newNumber == null || !E164.matcher(newNumber).matches()) return new Reply(400, "InvalidPhoneNumber");
    if (registrations.containsKey(newNumber)) return new Reply(409, "NewNumberAlreadyRegistered");
    registrations.remove(oldNumber);
    registrations.put(newNumber, old);
    old.apiKey = newKey();
    return keys(old);
  }

  private Reply updateToken(String bearer, JsonObject request) {
    Registration registration = byApiKey(bearer);
    if (registration == null) return new Reply(401, "Unauthorized");
    registration.tokenUpdate = request;
    return new Reply(200, "{}");
  }

  private Reply commands(String bearer) {
    Registration registration = byApiKey(bearer);
    if (registration == null) return new Reply(401, "Unauthorized");
    JsonArray commands = new JsonArray();
    while (!registration.commands.isEmpty()) commands.add(registration.commands.poll());
    JsonObject answer = new JsonObject();
    answer.add("commands", commands);
    return new Reply(200, answer.toString());
  }

  private Reply undelivered(String bearer) {
    Registration registration = byApiKey(bearer);
    if (registration == null) return new Reply(401, "Unauthorized");
    JsonArray answer = new JsonArray();
    for (Map<String, String> data : registration.undelivered) {
      JsonObject message = new JsonObject();
      JsonObject fields = new JsonObject();
      data.forEach(fields::addProperty);
      message.add("data", fields);
      JsonObject item = new JsonObject();
      item.addProperty("pushPayload", Base64.getEncoder().encodeToString(gzip(message.toString())));
      answer.add(item);
    }
    registration.undelivered.clear();
    return new Reply(200, answer.toString());
  }

  private Reply recordTelemetry(String path, Headers headers, String bearer, JsonObject request) {
    if (path.equals("/tel/v2/add") && byApiKey(bearer) == null) return new Reply(401, "Unauthorized");
    Map<String, String> recorded = new LinkedHashMap<>();
    for (String name : List.of("Authorization", "X-Purpose", "Content-Type")) {
      if (headers.getFirst(name) != null) recorded.put(name, headers.getFirst(name));
    }
    telemetry.add(new TelemetryUpload(path, recorded, request));
    return new Reply(200, "{}");
  }

  // GET /content/{id} answers the content; POST /content/{id}/done records the client's outcome
  private Reply content(String method, String[] parts, String bearer, byte[] body) {
    Content content = parts.length > 2 ? contents.get(parts[2]) : null;
    if (content == null) return new Reply(404, "NotFound");
    if (!content.jwt().equals(bearer)) return new Reply(401, "Unauthorized");
    if (method.equals("GET") && parts.length == 3) return new Reply(200, content.body());
    if (method.equals("POST") && parts.length == 4 && parts[3].equals("done")) {
      doneOutcomes.add(new DoneOutcome(content.id(), content.callingNumber(), text(json(body), "code", null)));
      return new Reply(200, "{}");
    }
    return new Reply(404, "NotFound");
  }

  // the client's platform identifier authorizes the report of a finished clean push
  private Reply cleanupDone(String platformId, JsonObject request) {
    String id = text(request, "id", null);
    if (platformId == null || registrations.values().stream().noneMatch(r -> platformId.equals(r.platformId))) {
      return new Reply(401, "Unauthorized");
    }
    if (id == null || id.isEmpty()) return new Reply(400, "MissingId");
    cleanupsDone.add(new CleanupDone(platformId, id));
    return new Reply(200, "{}");
  }

  private Reply keys(Registration registration) {
    JsonObject answer = new JsonObject();
    answer.addProperty("apiKey", registration.apiKey);
    answer.addProperty("platformIdentifier", registration.platformId);
    return new Reply(200, answer.toString());
  }

  private Registration byApiKey(String apiKey) {
    if (apiKey == null) return null;
    return registrations.values().stream().filter(r -> apiKey.equals(r.apiKey)).findFirst().orElse(null);
  }

  private String newKey() {
    byte[] bytes = new byte[24];
    random.nextBytes(bytes);
    return HexFormat.of().formatHex(bytes);
  }

  private static String bearer(Headers headers) {
    String authorization = headers.getFirst("Authorization");
    return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
  }

  private static JsonObject json(byte[] body) {
    return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
  }

  private static String text(JsonObject object, String name, String fallback) {
    JsonElement value = object.get(name);
    return value == null || value.isJsonNull() ? fallback : value.getAsString();
  }

  private static byte[] gzip(String text) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }
}
