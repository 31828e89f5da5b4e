/*
 * Stand-in for the regions' picture sites, which these machines cannot reach. It is reached as an
 * HTTP proxy (absolute URL in the request line) and draws each picture itself: a path ending in
 * /HHMM.jpg gets a 590x450 JPEG showing the URL's host and path and the HH:MM, a request without a
 * Referer or with one naming another host gets 403, any other path 404.
 * Start: java stubs/picturesite/PictureSite.java PORT
 */
package picturesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PictureSite {
	private static final Pattern PICTURE = Pattern.compile(".*/([01]\\d|2[0-3])([0-5]\\d)\\.jpg");

	private final HttpServer server;
	/** One line per answered request: status, method, URL and Referer. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public PictureSite(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String referer = exchange.getRequestHeaders().getFirst("Referer");
		Matcher picture = PICTURE.matcher(uri.getPath());
		byte[] body = new byte[0];
		int status;
		if (referer == null || !host.equalsIgnoreCase(URI.create(referer).getHost())) {
			status = 403;
		} else if (!picture.matches()) {
			status = 404;
		} else {
			status = 200;
			body = draw(host + uri.getPath(), picture.group(1) + ":" + picture.group(2));
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		}
		String line = status + " " + exchange.getRequestMethod() + " http://" + host + uri.getPath() + " Referer: " + referer;
		requests.add(line);
		System.out.println("picture site: " + line);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static byte[] draw(String place, String time) throws IOException {
		BufferedImage image = new BufferedImage(590, 450, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((place.hashCode() & 0xff) / 255f, 0.5f, 0.35f));
		g.fillRect(0, 0, 590, 450);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
		g.drawString(place, 20, 40);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 120));
		g.drawString(time, 120, 280);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		PictureSite site = new PictureSite(Integer.parseInt(args[0]));
		System.out.println("picture site: proxy on 127.0.0.1:" + site.port());
	}
}
