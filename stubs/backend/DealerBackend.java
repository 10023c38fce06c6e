// Stand-in for the dealer backend server that the SDK talks to (the real server is not available).
// It serves the /app/... endpoints over plain HTTP on 127.0.0.1, keeps its SIM stock, number pool,
// registrations and accepted uploads in memory, and decrypts the key/data upload bodies with the
// private half of the bundled public.der.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class DealerBackend {
    private static final Set<String> ID_TYPES = new HashSet<>(Arrays.asList(
            "MYKAD", "MYPR", "IKAD", "ARMY_ID", "IMM13", "PASSPORT", "BARCODE"));

    /** serializeNulls so "nclRestriction": null is sent, not dropped. */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final PrivateKey privateKey;
    /** SIM number (16 digits) → stock entry {"simNumber","nclRestriction","herogo"}. */
    private final Map<String, JsonObject> stock = new LinkedHashMap<>();
    /** Free numbers without their leading 0, in file order. */
    private final List<String> pool = new ArrayList<>();
    private final Set<String> registeredSims = new HashSet<>();
    private final Set<String> takenNumbers = new HashSet<>();
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    private DealerBackend(int port, String stockFile, String privateKeyFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(stockFile)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("sims")) {
            JsonObject sim = e.getAsJsonObject();
            stock.put(sim.get("simNumber").getAsString(), sim);
        }
        for (JsonElement e : data.getAsJsonArray("numbers")) {
            pool.add(e.getAsString());
        }
        try {
            privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(privateKeyFile))));
        } catch (Exception e) {
            throw new IOException("Cannot load private key " + privateKeyFile, e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
    }

    /** Starts a server on the port (0 = any free port) with the data files in stubs/backend. */
    public static DealerBackend start(int port) throws IOException {
        DealerBackend backend = new DealerBackend(port, "stubs/backend/stock.json", "stubs/backend/private.der");
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the base the app's paths ("app/...") are appended to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The accepted request objects for a path after "/app/" (e.g. "simReg"): the decrypted JSON
     * for simReg/simRepl/simPort, the posted body for okayDoc/validateID when the document was valid.
     */
    public synchronized List<JsonObject> records(String path) {
        List<JsonObject> list = records.get("/app/" + path);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<>(list);
    }

    /** Every request line seen so far, e.g. "POST /app/init". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) throws IOException {
        DealerBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("DealerBackend listening on 127.0.0.1:" + backend.port());
    }

    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        System.out.println("DealerBackend: " + method + " " + exchange.getRequestURI());

        int status = 200;
        JsonObject reply;
        try {
            String apiKey = exchange.getRequestHeaders().getFirst("apiKey");
            boolean post = "POST".equals(method);
            if (post && path.equals("/app/init")) {
                reply = init(body(exchange));
            } else if (apiKey == null || apiKey.isEmpty()) {
                status = 401;
                reply = fail("Missing apiKey");
            } else if (!post && path.startsWith("/app/simNumber/")) {
                reply = simNumber(path.substring("/app/simNumber/".length()));
            } else if (!post && path.startsWith("/app/preferNumber/")) {
                reply = preferNumber(path.substring("/app/preferNumber/".length()));
            } else if (post && (path.equals("/app/simReg") || path.equals("/app/simRepl")
                    || path.equals("/app/simPort"))) {
                reply = upload(path, body(exchange));
            } else if (post && path.equals("/app/okayDoc/validateID")) {
                reply = validateId(path, body(exchange));
            } else {
                status = 404;
                reply = fail("No such endpoint: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = reject("Bad request: " + e);
        }

        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The licence check: this stand-in has no licence to give, so every app is refused. */
    private JsonObject init(JsonObject body) {
        String appId = str(body, "appId");
        return fail("App " + (appId == null ? "(no appId)" : appId)
                + " is not licensed: this backend issues no licence keys");
    }

    private JsonObject simNumber(String sim) {
        JsonObject entry = stock.get(sim);
        if (entry == null) {
            return fail("Unknown SIM " + sim);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", true);
        JsonElement ncl = entry.get("nclRestriction");
        reply.add("nclRestriction", ncl == null ? JsonNull.INSTANCE : ncl);
        reply.addProperty("herogo", entry.has("herogo") && entry.get("herogo").getAsBoolean());
        return reply;
    }

    private JsonObject preferNumber(String digits) {
        if (!digits.matches("\\d{4}")) {
            return fail("Expected 4 digits, got " + digits);
        }
        JsonArray numbers = new JsonArray();
        for (String number : pool) {
            if (number.contains(digits) && !takenNumbers.contains(number)) {
                numbers.add(number);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", true);
        reply.add("desiredMSISDN", numbers);
        return reply;
    }

    private JsonObject upload(String path, JsonObject body) {
        JsonObject request;
        try {
            request = decrypt(str(body, "key"), str(body, "data"));
        } catch (Exception e) {
            return reject("Cannot decrypt request: " + e);
        }

        String sim = str(request, "simNumber");
        if (sim == null || !stock.containsKey(sim)) {
            return reject("Unknown SIM " + sim);
        }
        if (isEmpty(str(request, "fullName"))) {
            return reject("fullName is required");
        }
        if (isEmpty(str(request, "nirc")) && isEmpty(str(request, "passport"))) {
            return reject("nirc or passport is required");
        }

        JsonObject reply = accept();
        if (path.equals("/app/simReg")) {
            if (registeredSims.contains(sim)) {
                return reject("SIM " + sim + " is already registered");
            }
            String msisdn = assignNumber(sim, str(request, "blockedNumber"));
            if (msisdn == null) {
                return reject("No free mobile number left");
            }
            registeredSims.add(sim);
            reply.addProperty("message", "SIM " + sim + " registered to " + msisdn);
            reply.addProperty("msisdn", msisdn);
        } else if (path.equals("/app/simRepl")) {
            if (registeredSims.contains(sim)) {
                return reject("SIM " + sim + " is already in use");
            }
            String mobile = str(request, "mobileNumber");
            if (isEmpty(mobile)) {
                return reject("mobileNumber is required");
            }
            registeredSims.add(sim);
            reply.addProperty("message", "SIM " + sim + " now replaces the SIM of " + mobile);
        } else {
            JsonArray rows = request.has("portIns") && request.get("portIns").isJsonArray()
                    ? request.getAsJsonArray("portIns") : new JsonArray();
            if (rows.size() == 0) {
                return reject("At least one port-in number is required");
            }
            String prefix = sim.substring(0, 8);
            List<String> rowSims = new ArrayList<>();
            for (JsonElement e : rows) {
                JsonObject row = e.getAsJsonObject();
                String rowSim = prefix + str(row, "simNumber");
                if (!stock.containsKey(rowSim)) {
                    return reject("Unknown SIM " + rowSim);
                }
                if (registeredSims.contains(rowSim) || rowSims.contains(rowSim)) {
                    return reject("SIM " + rowSim + " is already in use");
                }
                if (isEmpty(str(row, "msisdnToPortIn"))) {
                    return reject("msisdnToPortIn is required for SIM " + rowSim);
                }
                rowSims.add(rowSim);
            }
            registeredSims.addAll(rowSims);
            reply.addProperty("message", rows.size() + " number(s) queued for port-in");
        }
        record(path, request);
        return reply;
    }

    /**
     * The number a registration gets: the SIM's NCL-restricted number if it has one, else the
     * chosen number when it is a free pool number, else the first free pool number. Returns it
     * with its leading 0, or null when the pool is used up.
     */
    private String assignNumber(String sim, String blockedNumber) {
        JsonElement ncl = stock.get(sim).get("nclRestriction");
        if (ncl != null && !ncl.isJsonNull()) {
            takenNumbers.add(ncl.getAsString().substring(1));
            return ncl.getAsString();
        }
        String number = null;
        if (blockedNumber != null && pool.contains(blockedNumber) && !takenNumbers.contains(blockedNumber)) {
            number = blockedNumber;
        } else {
            for (String free : pool) {
                if (!takenNumbers.contains(free)) {
                    number = free;
                    break;
                }
            }
        }
        if (number == null) {
            return null;
        }
        takenNumbers.add(number);
        return "0" + number;
    }

    private JsonObject validateId(String path, JsonObject body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", true);
        String why = null;
        String idType = str(body, "idType");
        String image = str(body, "base64Image");
        if (idType == null || !ID_TYPES.contains(idType)) {
            why = "Unsupported idType " + idType;
        } else if (isEmpty(image)) {
            why = "No image";
        } else {
            try {
                if (ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image))) == null) {
                    why = "Image cannot be decoded";
                }
            } catch (IllegalArgumentException | IOException e) {
                why = "Image cannot be decoded: " + e.getMessage();
            }
        }
        reply.addProperty("validDocument", why == null);
        if (why == null) {
            record(path, body);
        } else {
            reply.addProperty("message", why);
        }
        return reply;
    }

    /**
     * RSA (PKCS#1 v1.5) unwraps a 32-char hex string whose bytes are the AES-128 key; the data is
     * AES/CBC/PKCS7 with an all-zero IV, holding UTF-8 JSON.
     */
    private JsonObject decrypt(String key, String data) throws Exception {
        if (key == null || data == null) {
            throw new IllegalArgumentException("key and data are required");
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        String hexKey = new String(rsa.doFinal(Base64.getMimeDecoder().decode(key)), StandardCharsets.UTF_8);

        PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(
                CBCBlockCipher.newInstance(AESEngine.newInstance()));
        aes.init(false, new KeyParameter(Hex.decode(hexKey.trim())));
        byte[] in = Base64.getMimeDecoder().decode(data);
        byte[] out = new byte[aes.getOutputSize(in.length)];
        int n = aes.processBytes(in, 0, in.length, out, 0);
        n += aes.doFinal(out, n);
        return JsonParser.parseString(new String(out, 0, n, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The posted JSON object. */
    private static JsonObject body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buf);
        }
        String text = buf.toString(StandardCharsets.UTF_8.name()).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private void record(String path, JsonObject request) {
        List<JsonObject> list = records.get(path);
        if (list == null) {
            list = new ArrayList<>();
            records.put(path, list);
        }
        list.add(request);
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", false);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject reject(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", false);
        reply.addProperty("code", "-500");
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject accept() {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", true);
        reply.addProperty("code", "0");
        return reply;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

}
