/*
 * Stand-in for MapBrowser's map server, which can't be had here: answers a GET of any .png path
 * with a PNG drawn for that request, a blank tile of the given size with a thin border and the
 * path written on it, so that a screen shows which tile stands where. Prints each request and
 * answers anything else with 404.
 *
 * Run: java stubs/MapServer.java PORT CELL
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MapServer {
    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int cell = Integer.parseInt(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> answer(exchange, cell));
        server.start();
        System.out.println("Map server stand-in on port " + args[0]);
    }

    static void answer(HttpExchange exchange, int cell) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + path);
        if (!exchange.getRequestMethod().equals("GET") || !path.endsWith(".png")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(cell, cell, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, cell, cell);
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(0, 0, cell - 1, cell - 1);
        g.setColor(Color.BLACK);
        int slash = path.lastIndexOf('/');
        g.drawString(path.substring(0, slash + 1), 4, cell/2 - 2);
        g.drawString(path.substring(slash + 1), 4, cell/2 + 12);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream body = exchange.getResponseBody()) {
            png.writeTo(body);
        }
    }
}
