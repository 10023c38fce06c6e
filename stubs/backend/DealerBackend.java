// Stand-in for the dealer backend (not available): HTTP on 127.0.0.1, stock and number pool from stock.json,
// uploads decrypted with private.der and kept in memory.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;
import javax.imageio.ImageIO;

public class DealerBackend {
    private record Sim(String simNumber, String nclRestriction, boolean herogo) {}

    private record Stock(List<Sim> sims, List<String> numbers) {}

    private final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    private final Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
    private final HttpServer server;
    private final Map<String, Sim> stock = new HashMap<>();
    private final List<String> pool = new ArrayList<>();
    private final Set<String> registeredSims = new HashSet<>();
    private final Map<String, List<JsonObject>> records = new HashMap<>();

    public DealerBackend(int port) throws Exception {
        Stock data = new Gson().fromJson(Files.readString(Path.of("stubs/backend/stock.json")), Stock.class);
        data.sims().forEach(sim -> stock.put(sim.simNumber(), sim));
        pool.addAll(data.numbers());
        byte[] key = Files.readAllBytes(Path.of("stubs/backend/private.der"));
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        DealerBackend backend = new DealerBackend(Integer.parseInt(args[0]));
        System.out.println("DealerBackend listening on " + backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> records(String path) {
        return new ArrayList<>(records.getOrDefault("/app/" + path, List.of()));
    }

    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String route = exchange.getRequestMethod() + " " + path;
        System.out.println("DealerBackend: " + route);
        String apiKey = exchange.getRequestHeaders().getFirst("apiKey");
        int status = 200;
        Map<String, Object> reply;
        try {
            if (route.equals("POST /app/init")) {
                // The licence check: this stand-in has no licence to give, so every app is refused.
                String appId = str(body(exchange), "appId");
                reply = reply(false, "message",
                        "App " + appId + " is not licensed: this backend issues no licence keys");
            } else if (apiKey == null || apiKey.isEmpty()) {
                status = 401;
                reply = reply(false, "message", "Missing apiKey");
            } else if (route.startsWith("GET /app/simNumber/")) {
                Sim sim = stock.get(path.substring(15));
                reply = sim == null ? reply(false, "message", "Unknown SIM " + path.substring(15))
                        : reply(true, "nclRestriction", sim.nclRestriction(), "herogo", sim.herogo());
            } else if (route.matches("GET /app/preferNumber/\\d{4}")) {
                String digits = path.substring(18);
                reply = reply(true, "desiredMSISDN", pool.stream().filter(n -> n.contains(digits)).toList());
            } else if (route.matches("POST /app/sim(Reg|Repl|Port)")) {
                reply = upload(path, body(exchange));
            } else if (route.equals("POST /app/okayDoc/validateID")) {
                reply = validateId(body(exchange));
            } else {
                status = 404;
                reply = reply(false, "message", "No such endpoint: " + route);
            }
        } catch (RuntimeException e) {
            boolean rejected = e instanceof Rejected;
            status = rejected ? 200 : 400;
            reply = reply(false, "code", "-500", "message", rejected ? e.getMessage() : "Bad request: " + e);
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Map<String, Object> upload(String path, JsonObject body) {
        JsonObject request = decrypt(str(body, "key"), str(body, "data"));
        String sim = str(request, "simNumber");
        require(stock.containsKey(sim), "Unknown SIM " + sim);
        require(str(request, "fullName") != null, "fullName is required");
        require(str(request, "nirc") != null || str(request, "passport") != null, "nirc or passport is required");
        Map<String, Object> reply = reply(true, "code", "0");
        if (path.equals("/app/simReg")) {
            require(!registeredSims.contains(sim), "SIM " + sim + " is already registered");
            String msisdn = stock.get(sim).nclRestriction();
            if (msisdn == null) {
                require(!pool.isEmpty(), "No free mobile number left");
                String chosen = str(request, "blockedNumber");
                msisdn = "0" + (pool.remove(chosen) ? chosen : pool.remove(0));
            }
            pool.remove(msisdn.substring(1));
            registeredSims.add(sim);
            reply.put("message", "SIM " + sim + " registered to " + msisdn);
            reply.put("msisdn", msisdn);
        } else if (path.equals("/app/simRepl")) {
            require(!registeredSims.contains(sim), "SIM " + sim + " is already in use");
            String mobile = str(request, "mobileNumber");
            require(mobile != null, "mobileNumber is required");
            registeredSims.add(sim);
            reply.put("message", "SIM " + sim + " now replaces the SIM of " + mobile);
        } else {
            require(request.get("portIns") instanceof JsonArray rows && !rows.isEmpty(), "No port-in numbers");
            Set<String> rowSims = new HashSet<>();
            for (JsonElement row : request.getAsJsonArray("portIns")) {
                String rowSim = sim.substring(0, 8) + str(row, "simNumber");
                require(stock.containsKey(rowSim), "Unknown SIM " + rowSim);
                require(!registeredSims.contains(rowSim) && rowSims.add(rowSim),
                        "SIM " + rowSim + " is already in use");
                require(str(row, "msisdnToPortIn") != null, "No msisdnToPortIn for SIM " + rowSim);
            }
            registeredSims.addAll(rowSims);
            reply.put("message", rowSims.size() + " number(s) queued for port-in");
        }
        records.computeIfAbsent(path, p -> new ArrayList<>()).add(request);
        return reply;
    }

    private Map<String, Object> validateId(JsonObject body) {
        String idType = str(body, "idType");
        String image = str(body, "base64Image");
        String why = idType == null || !idType.matches("MYKAD|MYPR|IKAD|ARMY_ID|IMM13|PASSPORT|BARCODE")
                ? "Unsupported idType " + idType
                : image == null ? "No image" : isImage(image) ? null : "Image cannot be decoded";
        if (why != null) return reply(true, "validDocument", false, "message", why);
        return reply(true, "validDocument", true);
    }

    private static boolean isImage(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))) != null;
        } catch (IllegalArgumentException | IOException e) {
            return false;
        }
    }

    // key: RSA (PKCS#1 v1.5) over the hex of an AES-128 key; data: AES/CBC/PKCS7 with a zero IV over JSON.
    private JsonObject decrypt(String key, String data) {
        require(key != null && data != null, "key and data are required");
        try {
            String hexKey = new String(rsa.doFinal(Base64.getMimeDecoder().decode(key)), StandardCharsets.UTF_8);
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(hexKey.trim()), "AES"),
                    new IvParameterSpec(new byte[16]));
            String json = new String(aes.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            throw new Rejected("Cannot decrypt request: " + e);
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, Object> reply(boolean resultCode, Object... namesAndValues) {
        Map<String, Object> reply = new HashMap<>(Map.of("resultCode", resultCode));
        for (int n = 0; n < namesAndValues.length; n += 2) {
            reply.put((String) namesAndValues[n], namesAndValues[n + 1]);
        }
        return reply;
    }

    private static class Rejected extends RuntimeException {
        Rejected(String why) {
            super(why);
        }
    }

    private static void require(boolean ok, String why) {
        if (!ok) throw new Rejected(why);
    }

    private static String str(JsonElement o, String name) {
        JsonElement e = o.getAsJsonObject().get(name);
        return e == null || e.isJsonNull() || e.getAsString().isBlank() ? null : e.getAsString();
    }
}
