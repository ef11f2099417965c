// Replacement (working) for the app's .NET SOAP service (namespace Mrf.HB.WebService): a JDK HTTP server on
// 127.0.0.1 that reads the SOAP request, lets HbService answer it and sends the reply envelope the app reads.
package soapserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServer {
    static final String NS = "Mrf.HB.WebService";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String ASMX = "/hbservice/hbservice.asmx";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HbService service;
    private final String base;

    private SoapServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        service = new HbService(base);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server on the port (0 = a free one), listening on 127.0.0.1 only. */
    public static SoapServer start(int port) {
        try {
            return new SoapServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The service URL of the first city (the path of the app's default service URL). */
    public String url() {
        return base + ASMX;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to the phone, or null. */
    public String smsCode(String phone) {
        return service.smsCode(phone);
    }

    /** The parameters (plain ones and the fields of para) and the header Username of the last call of the method, or null. */
    public JSONObject lastRequest(String method) {
        return service.lastRequest(method);
    }

    public static void main(String[] args) {
        SoapServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SOAP server replacement at " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && path.endsWith(ASMX)) {
                JSONObject city = service.city(path);
                if (city != null) {
                    soap(ex, city);
                    return;
                }
            } else if ("GET".equals(method) && path.startsWith("/img/")) {
                byte[] img = service.imageBytes(path.substring(5).replaceFirst("\\.\\w+$", ""));
                if (img != null) {
                    send(ex, 200, img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
                    return;
                }
            } else if ("GET".equals(method) && path.equals("/apk/app.apk")) {
                // the update package that seed.json names: a placeholder, not an Android package
                send(ex, 200, "application/vnd.android.package-archive", HbService.bytes("apk/app.apk"));
                return;
            } else if ("GET".equals(method) && path.startsWith("/h5/")) {
                String page = service.page(path.substring(4));
                if (page != null) {
                    send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                            + "</head><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex, JSONObject city) throws IOException {
        Element call;
        String user = "", pass = "";
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(in);
            Element body = null;
            for (Element e : children(doc.getDocumentElement())) {
                if (ENV.equals(e.getNamespaceURI()) && "Header".equals(e.getLocalName())) {
                    user = text(e, "Username");
                    pass = text(e, "Password");
                } else if (ENV.equals(e.getNamespaceURI()) && "Body".equals(e.getLocalName())) {
                    body = e;
                }
            }
            call = body == null || children(body).isEmpty() ? null : children(body).get(0);
        } catch (Exception e) {
            call = null;
        }
        if (call == null) {
            fault(ex, "soap:Client", "The request is not a SOAP envelope with a body.");
            return;
        }
        String method = call.getLocalName();
        JSONObject reply;
        try {
            JSONObject params = new JSONObject(true);
            for (Element p : children(call)) {
                if ("para".equals(p.getLocalName())) {
                    JSONObject para = JSON.parseObject(p.getTextContent());
                    if (para != null) {
                        params.putAll(para);
                    }
                } else {
                    params.put(p.getLocalName(), p.getTextContent());
                }
            }
            reply = service.call(city, method, params, user, pass);
        } catch (RuntimeException e) {
            fault(ex, "soap:Server", "Server was unable to process request. ---> " + e);
            return;
        }
        if (reply == null) {
            // The reply copies the wording of the ASMX fault about the SOAPAction header, but this
            // stub never reads that header. It takes the method from the first element in the Body
            // instead, whereas an ASP.NET ASMX service by default routes each call by its
            // SOAPAction header.
            fault(ex, "soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + NS + "/" + method + ".");
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + escape(reply.toJSONString())
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private void fault(HttpExchange ex, String code, String text) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // one request a connection, as the client asks (the JDK's client may not send its Connection header)
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagNameNS(NS, name);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
