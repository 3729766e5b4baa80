// Stand-in for Qiniu cloud storage as com.qiniu:qiniu-android-sdk 7.3.15 talks to it: upload tokens
// ("ak:sign:base64(policy)"), the form upload (multipart POST "/" with token, key, crc32, file) and the resumable
// upload (POST /mkblk/<blockSize>, /bput/<ctx>/<offset>, /mkfile/<size>/key/<b64>..., header "Authorization:
// UpToken <token>"), and the bucket itself (files kept in memory, served at /files/<key>).
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

/**
 * Keeps an in-memory bucket and answers the upload paths BackendServer routes here. A multipart
 * POST to "/" goes through form; mkblk, bput and mkfile go through the block map, and mkfile joins
 * the finished blocks. Both routes end in stored. Only tokens issued by token() on this same
 * instance pass, so a token from before reset() is refused.
 */
final class QiniuStub {
    static final class Reply {
        final int code;
        final JSONObject json;

        Reply(int code, JSONObject json) {
            this.code = code;
            this.json = json;
        }
    }

    private static final class Block {
        final int size;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Block(int size) {
            this.size = size;
        }
    }

    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Block> blocks = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final String host;

    QiniuStub(String host) {
        this.host = host;
    }

    String token() {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = "{\"scope\":\"zcfoul\",\"deadline\":" + deadline + "}";
        // The middle part is a random value, not the HMAC-SHA1 signature of the policy that real
        // Qiniu tokens carry, and no signature is ever checked.
        String t = "zcfoul-ak:" + UUID.randomUUID().toString().replace("-", "") + ":" + b64(policy.getBytes(StandardCharsets.UTF_8));
        tokens.add(t);
        return t;
    }

    static boolean isUpload(String path) {
        return path.equals("/") || path.startsWith("/mkblk/") || path.startsWith("/bput/") || path.startsWith("/mkfile/");
    }

    synchronized Reply handle(String path, String contentType, String auth, byte[] body) {
        if (path.equals("/")) return form(contentType, body);
        if (auth == null || !auth.startsWith("UpToken ") || !valid(auth.substring(8))) return error(401, "bad token");
        String[] seg = path.substring(1).split("/");
        try {
            if (seg[0].equals("mkblk")) {
                Block b = new Block(Integer.parseInt(seg[1]));
                String id = "blk" + ids.incrementAndGet();
                blocks.put(id, b);
                return chunk(id, b, body);
            }
            if (seg[0].equals("bput")) {
                String id = seg[1].substring(0, seg[1].indexOf('-'));
                Block b = blocks.get(id);
                if (b == null) return error(701, "block not found");
                if (Integer.parseInt(seg[2]) != b.data.size()) return error(701, "bad offset");
                return chunk(id, b, body);
            }
            long size = Long.parseLong(seg[1]);
            String key = null;
            for (int i = 2; i + 1 < seg.length; i += 2) {
                if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            String[] ctxs = new String(body, StandardCharsets.UTF_8).split(",");
            for (String ctx : ctxs) {
                Block b = ctx.indexOf('-') < 0 ? null : blocks.get(ctx.substring(0, ctx.indexOf('-')));
                if (b == null || b.data.size() != b.size) return error(701, "block incomplete");
                all.write(b.data.toByteArray());
            }
            if (all.size() != size) return error(400, "file size mismatch");
            for (String ctx : ctxs) blocks.remove(ctx.substring(0, ctx.indexOf('-')));
            return stored(key, all.toByteArray());
        } catch (RuntimeException | IOException e) {
            return error(400, "bad request: " + e.getMessage());
        }
    }

    private Reply chunk(String id, Block b, byte[] data) {
        if (b.data.size() + data.length > b.size) return error(400, "chunk beyond block");
        b.data.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        JSONObject j = new JSONObject(true);
        j.put("ctx", id + "-" + b.data.size());
        j.put("checksum", hash(b.data.toByteArray()));
        j.put("crc32", crc.getValue());
        j.put("offset", b.data.size());
        j.put("host", host);
        j.put("expired_at", System.currentTimeMillis() / 1000 + 86400);
        return new Reply(200, j);
    }

    private Reply form(String contentType, byte[] body) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return error(400, "not multipart");
        String boundary = contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        Map<String, byte[]> parts = new ConcurrentHashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            int ni = headers.indexOf("name=\"");
            if (ni >= 0) {
                String name = headers.substring(ni + 6, headers.indexOf('"', ni + 6));
                int end = next - 2; // the CRLF before the delimiter
                byte[] v = new byte[Math.max(0, end - (head + 4))];
                System.arraycopy(body, head + 4, v, 0, v.length);
                parts.put(name, v);
            }
            at = next;
        }
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        if (!valid(token)) return error(401, "bad token");
        byte[] file = parts.get("file");
        if (file == null) return error(400, "file is empty");
        if (parts.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file);
            if (!String.valueOf(crc.getValue()).equals(new String(parts.get("crc32"), StandardCharsets.UTF_8)))
                return error(406, "crc32 not match");
        }
        return stored(parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null, file);
    }

    private Reply stored(String key, byte[] data) {
        // This is a plain URL-safe Base64 SHA-1, not Qiniu's etag, which puts a prefix byte before
        // the SHA-1.
        String hash = hash(data);
        if (key == null || key.isEmpty()) key = hash;
        // An existing key is always overwritten, whereas Qiniu refuses different content under a
        // taken key unless the token's scope names that key.
        files.put(key, data);
        JSONObject j = new JSONObject(true);
        j.put("hash", hash);
        j.put("key", key);
        return new Reply(200, j);
    }

    private boolean valid(String token) {
        if (!tokens.contains(token)) return false;
        String policy = new String(Base64.getUrlDecoder().decode(token.substring(token.lastIndexOf(':') + 1)), StandardCharsets.UTF_8);
        return JSONObject.parseObject(policy).getLongValue("deadline") > System.currentTimeMillis() / 1000;
    }

    private static Reply error(int code, String msg) {
        JSONObject j = new JSONObject();
        j.put("error", msg);
        return new Reply(code, j);
    }

    /**
     * The type is guessed from the first bytes; a real bucket serves the MIME type recorded at
     * upload.
     */
    static String mime(byte[] f) {
        if (f.length > 3 && (f[0] & 0xff) == 0x89 && f[1] == 'P' && f[2] == 'N' && f[3] == 'G') return "image/png";
        if (f.length > 1 && (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8) return "image/jpeg";
        if (f.length > 2 && f[0] == 'G' && f[1] == 'I' && f[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    private static String hash(byte[] data) {
        try {
            return b64(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
