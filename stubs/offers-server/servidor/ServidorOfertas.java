// Stand-in for the app's offers server, which is not part of this project (what the app sends and
// expects: ../shared/server-protocol.md). It answers every op for real, from the companies, offers
// and pictures in datos/ and from what the app sends (people, follows, redemptions, kept in
// memory), on the JDK's HTTP server. The app's hosts reach it through the JVM's http.proxyHost and
// http.proxyPort settings, so it takes requests in proxy form.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import es.obmerel.appunt.servicios.crypto.Crypter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorOfertas {

    private static final int POR_PAGINA = 10;
    private static ServidorOfertas arrancado;

    // E|idEmp|nombre|telefono|mail|direccion|categoria|provincia|url|descripcion
    private final List<String[]> empresas = new ArrayList<>();
    // O|id|idEmp|nombre|descripcion|fCaducidad
    private final List<String[]> ofertas = new ArrayList<>();
    // a person's id is its position in this list plus one
    private final List<String> mailsPersonas = new ArrayList<>();
    private final Set<String> seguimientos = new HashSet<>();
    private final Map<String, String> canjes = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;

    /** Starts the server once per JVM on a free local port and points the app's hosts at it. */
    public static synchronized ServidorOfertas arrancar() throws IOException {
        if (arrancado == null) {
            arrancado = new ServidorOfertas();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(arrancado.server.getAddress().getPort()));
        }
        return arrancado;
    }

    private ServidorOfertas() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ServidorOfertas.class.getResourceAsStream("/datos/datos.txt"), StandardCharsets.UTF_8))) {
            for (String linea; (linea = in.readLine()) != null; ) {
                String[] campos = linea.split("\\|");
                if (linea.startsWith("E|")) empresas.add(campos);
                if (linea.startsWith("O|")) ofertas.add(0, campos); // newest first
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    private void atender(HttpExchange exchange) throws IOException {
        String ruta = exchange.getRequestURI().getPath();
        byte[] respuesta;
        int estado = 200;
        try {
            if (ruta.startsWith("/APPUNT/SCRIPT/")) {
                String script = ruta.substring("/APPUNT/SCRIPT/".length());
                String texto = operacion(parametros(exchange.getRequestURI().getRawQuery()));
                // IFSQL.php's replies carry one leading character; IFSQLM.php's and IFM.php's none
                respuesta = ((script.equals("IFSQL.php") ? "\n" : "") + texto).getBytes(StandardCharsets.UTF_8);
            } else {
                InputStream imagen = ServidorOfertas.class.getResourceAsStream("/datos" + ruta);
                respuesta = imagen == null ? new byte[0] : imagen.readAllBytes();
                estado = imagen == null ? 404 : 200;
            }
        } catch (Exception e) {
            respuesta = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            estado = 500;
        }
        exchange.sendResponseHeaders(estado, respuesta.length == 0 ? -1 : respuesta.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(respuesta);
        }
    }

    private String operacion(Map<String, String> p) throws Exception {
        String op = p.get("op");
        switch (op) {
            case "G_a_O":
                return enc(ofertas(o -> true, 0));
            case "G_a_O_m":
                return enc(ofertas(o -> true, Integer.parseInt(p.get("a"))));
            case "G_a_O_e_M": {
                String idEmp = dec(p.get("a"));
                return enc(ofertas(o -> o[2].equals(idEmp), Integer.parseInt(dec(p.get("b")))));
            }
            case "G_a_O_pv_M": {
                String categoria = dec(p.get("a")), provincia = dec(p.get("b"));
                return enc(ofertas(o -> empresa(o[2])[6].equals(categoria) && empresa(o[2])[7].equals(provincia),
                        Integer.parseInt(dec(p.get("c")))));
            }
            case "G_a_O_p_M": {
                String provincia = dec(p.get("a"));
                return enc(ofertas(o -> empresa(o[2])[7].equals(provincia), Integer.parseInt(dec(p.get("b")))));
            }
            case "G_a_O_c_M": {
                String categoria = dec(p.get("a"));
                return enc(ofertas(o -> empresa(o[2])[6].equals(categoria), Integer.parseInt(dec(p.get("b")))));
            }
            case "G_a_O_n_M": {
                String nombre = dec(p.get("a")).toLowerCase(Locale.ROOT);
                return enc(ofertas(o -> empresa(o[2])[2].toLowerCase(Locale.ROOT).contains(nombre),
                        Integer.parseInt(dec(p.get("b")))));
            }
            case "G_a_C":
                return enc(empresaJson(empresa(dec(p.get("a")))));
            case "I_a_P":
                return registrar(dec(p.get("a")));
            case "I_a_F":
            case "D_a_F": {
                String json = dec(p.get("a"));
                String idEmp = campo(json, "idEmp"), idPer = campo(json, "idPer");
                if (empresa(idEmp) == null || !personaExiste(idPer)) return "no";
                if (op.equals("I_a_F")) {
                    seguimientos.add(idEmp + "/" + idPer);
                    return "";
                }
                seguimientos.remove(idEmp + "/" + idPer);
                return "ok";
            }
            case "C_u_O":
                return enc(canjear(dec(p.get("a")), dec(p.get("b")), dec(p.get("c"))));
            default:
                throw new IllegalArgumentException("op " + op);
        }
    }

    /** A new person gets a new id; a known e-mail gets "e" and its id. */
    private String registrar(String persona) {
        String mail = campo(persona, "mail");
        int posicion = mailsPersonas.indexOf(mail);
        if (posicion >= 0) return "e" + (posicion + 1);
        mailsPersonas.add(mail);
        return String.valueOf(mailsPersonas.size());
    }

    private String canjear(String idEmp, String idPer, String idOfe) {
        String[] oferta = null;
        for (String[] o : ofertas) if (o[1].equals(idOfe)) oferta = o;
        if (oferta == null || !oferta[2].equals(idEmp) || !personaExiste(idPer)) return "0";
        String clave = idPer + "/" + idOfe;
        if (canjes.containsKey(clave)) return "1";
        String codigo = String.valueOf(10000000 + random.nextInt(90000000));
        canjes.put(clave, codigo);
        return codigo;
    }

    private boolean personaExiste(String idPer) {
        return idPer != null && idPer.matches("[0-9]+")
                && Integer.parseInt(idPer) >= 1 && Integer.parseInt(idPer) <= mailsPersonas.size();
    }

    private String[] empresa(String idEmp) {
        for (String[] e : empresas) if (e[1].equals(idEmp)) return e;
        return null;
    }

    private String ofertas(Predicate<String[]> filtro, int pagina) {
        List<String> elegidas = new ArrayList<>();
        for (String[] o : ofertas) {
            if (!filtro.test(o)) continue;
            String[] e = empresa(o[2]);
            String carpeta = "APPUNT/EMPRESAS/ID" + o[2];
            elegidas.add("{\"id\":" + o[1] + ",\"idEmp\":" + o[2] + ",\"nombre\":" + texto(o[3])
                    + ",\"descripcion\":" + texto(o[4]) + ",\"urilogo\":" + texto(carpeta + "/LOGO/logo.png")
                    + ",\"uriImg\":" + texto(carpeta + "/IMAGEN/imagen.png") + ",\"categoria\":" + e[6]
                    + ",\"provincia\":" + e[7] + ",\"fCaducidad\":" + texto(o[5])
                    + ",\"nombreEmpresa\":" + texto(e[2]) + "}");
        }
        int desde = Math.min(pagina * POR_PAGINA, elegidas.size());
        int hasta = Math.min(desde + POR_PAGINA, elegidas.size());
        return "{\"ofertas\":[" + String.join(",", elegidas.subList(desde, hasta)) + "]}";
    }

    private String empresaJson(String[] e) {
        if (e == null) return "{}";
        int activas = 0;
        String hoy = LocalDate.now().toString();
        for (String[] o : ofertas) if (o[2].equals(e[1]) && o[5].compareTo(hoy) >= 0) activas++;
        return "{\"idEmp\":" + e[1] + ",\"nombre\":" + texto(e[2]) + ",\"telefono\":" + texto(e[3])
                + ",\"mail\":" + texto(e[4]) + ",\"direccion\":" + texto(e[5]) + ",\"categoria\":" + e[6]
                + ",\"provincia\":" + e[7] + ",\"url\":" + texto(e[8]) + ",\"desc\":" + texto(e[9])
                + ",\"noa\":\"" + activas + "\"}";
    }

    private static String texto(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A string or number member of the app's flat JSON objects. */
    private static String campo(String json, String nombre) {
        Matcher m = Pattern.compile("\"" + nombre + "\"\\s*:\\s*(?:\"((?:\\\\.|[^\"\\\\])*)\"|(-?[0-9]+))").matcher(json);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2);
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> p = new HashMap<>();
        for (String par : query.split("&")) {
            int igual = par.indexOf('=');
            p.put(par.substring(0, igual), par.substring(igual + 1));
        }
        return p;
    }

    private static String enc(String texto) throws Exception {
        return new Crypter().encrypt(texto);
    }

    private static String dec(String hex) throws Exception {
        return new Crypter().decrypt(hex);
    }
}
