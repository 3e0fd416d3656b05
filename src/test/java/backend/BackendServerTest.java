package backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The sign-on chain the teacher app runs (prelogin iv, AES password, login token, session cookie),
 * and a write read back by the next call.
 */
public class BackendServerTest {
	private BackendServer server;
	private String cookie;

	@Before
	public void start() throws IOException {
		server = BackendServer.start(0);
		server.setImPort(4321);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void signOnThenWriteAndRead() throws Exception {
		assertEquals(2, call("/sso/app/login", "username=teacher&password="
				+ Base64.getEncoder().encodeToString("nope".getBytes())).get("errno").getAsInt());

		String iv = call("/sso/app/prelogin", null).getAsJsonObject("data").get("iv").getAsString();
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("k3Y7pQ2wX9mN4vB6".getBytes(), "AES"),
				new IvParameterSpec(iv.getBytes()));
		String encrypted = Base64.getEncoder().encodeToString(aes.doFinal("teach1234".getBytes()));
		JsonObject sso = call("/sso/app/login", "username=teacher&type=1&iv=" + iv
				+ "&encrypt_password=" + URLEncoder.encode(encrypted, "UTF-8"));
		String token = sso.getAsJsonObject("data").get("token").getAsString();

		JsonObject login = call("/mapi/login", "token=" + token + "&deviceId=d1");
		assertEquals(1001, login.get("uid").getAsLong());
		assertEquals(4321, login.get("im_server_port").getAsInt());
		assertEquals(1, call("/mapi/login", "token=" + token).get("errno").getAsInt());

		assertEquals(0, call("/mapi/setUserInfo", "sign=" + URLEncoder.encode("新签名", "UTF-8"))
				.get("errno").getAsInt());
		assertEquals("新签名", call("/mapi/getUserInfoV2?uid=1001", null).get("sign").getAsString());
		assertEquals(3, call("/mapi/getGroupList", null).getAsJsonArray("list").size());
	}

	/** GET without a body, POST urlencoded with one; keeps the session cookie. */
	private JsonObject call(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			cookie = set.substring(0, set.indexOf(';'));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
