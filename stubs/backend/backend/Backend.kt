// Stand-in for the app's backend (not served): a small HTTP server on this machine, for tests and
// the start only. Its data file gives the answers {code, message, data} of ui_status and config
// (and of register, where it names one), the lock entry for the client (its city, and whether it
// is locked) and refuse_register, how many first registrations to refuse. Registration otherwise
// issues a new access key each time.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress

class Backend(private val data: JSONObject) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    private var registrations = 0

    val url get() = "http://localhost:${server.address.port}/"

    init {
        route("ui_status") { data.optJSONObject("ui_status") }
        route("config") { data.optJSONObject("config") }
        route("lock") { ok(JSONObject(data.optJSONObject("lock")?.toString() ?: "{}").put("ip", it.remoteAddress.address.hostAddress)) }
        route("register") {
            data.optJSONObject("register") ?: if (++registrations <= data.optInt("refuse_register")) {
                JSONObject().put("code", 500).put("message", "registration refused")
            } else {
                ok(JSONObject().put("accessKey", "key-$registrations"))
            }
        }
        server.start()
    }

    private fun ok(data: JSONObject) = JSONObject().put("code", 0).put("message", "ok").put("data", data)

    private fun route(path: String, answer: (HttpExchange) -> JSONObject?) {
        server.createContext("/$path") { exchange ->
            val body = (answer(exchange) ?: ok(JSONObject())).toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    override fun close() = server.stop(0)
}
