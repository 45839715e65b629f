/*
 * The start: BM Export as a phone runs it, under Robolectric, on the user's own readings.
 *
 *   mvn -q test -Dtest=Ejemplo -Dlecturas=lecturas.csv -Dtocar='Dar permisos;Sáb 12/12'
 *
 * -Dlecturas: one reading a line, "ISO instant with offset,bpm,source package"; each line is one
 * heart-rate record in the Health Connect stand-in. -Dsinhc: a phone without Health Connect.
 * -Ddemo=MODE: a debug install, launched with the "demo" extra. -Dtocar: taps in order, each
 * naming a view's text or content description; "largo:BM" long-presses the logo. -Dcarpeta: where
 * the media-store stand-in saves files. -Dcaptura: the PNG of the last screen.
 */
package ar.cyvevex.export

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ar.cyvevex.export.stubs.MediaStoreFalso
import ar.cyvevex.export.stubs.ShadowHealthConnectManager
import java.io.File
import java.time.OffsetDateTime
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Ejemplo {

    @Test
    fun arrancar() {
        if (System.getProperty("sinhc") != null) {
            ShadowHealthConnectManager.desinstalar()
        } else {
            val archivo = System.getProperty("lecturas")
            ShadowHealthConnectManager.instalar(archivo?.let { File(it).readLines() }.orEmpty().filter { it.isNotBlank() }.map {
                val (instante, bpm, fuente) = it.split(",").map(String::trim)
                ShadowHealthConnectManager.latido(OffsetDateTime.parse(instante).toInstant(), bpm.toLong(), fuente)
            })
        }
        val carpeta = File(System.getProperty("carpeta") ?: "target/telefono").absoluteFile
        println("Archivos guardados en: $carpeta")
        val telefono = Telefono(carpeta, System.getProperty("demo"))
        println(telefono.mostrar("inicio"))
        System.getProperty("tocar").orEmpty().split(";").filter { it.isNotBlank() }.forEach {
            telefono.tocar(it.trim())
            println(telefono.mostrar(it.trim()))
        }
        val captura = File(System.getProperty("captura") ?: "target/pantalla.png").absoluteFile
        telefono.capturar(captura)
        println("Captura: $captura")
    }
}

/** The phone: MainActivity launched with the stand-ins, driven by taps as a user would. */
class Telefono(carpeta: File, demo: String? = null) {
    val app: Application = RuntimeEnvironment.getApplication()
    private var controlador: ActivityController<out Activity>
    val pantalla: Activity get() = controlador.get()
    private val enviados = mutableListOf<Intent>()
    private var pedido: Any? = null
    private var toast: Any? = null

    init {
        MediaStoreFalso.instalar(carpeta)
        if (demo != null) app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val intent = Intent(app, MainActivity::class.java).apply { demo?.let { putExtra("demo", it) } }
        controlador = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        esperar()
    }

    /** The dialog or sheet on top, else the screen. */
    val raiz: View
        get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: pantalla.window.decorView

    /** The visible texts, in order. */
    fun textos(v: View = raiz): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { textos(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the view named by its text or content description; "largo:" long-presses it. */
    fun tocar(nombre: String) {
        val largo = nombre.startsWith("largo:")
        var v: View? = buscar(raiz, nombre.removePrefix("largo:")) ?: error("Nada en pantalla se llama \"$nombre\"")
        while (v != null && !(if (largo) v.isLongClickable else v.hasOnClickListeners())) v = v.parent as? View
        if (largo) v?.performLongClick() else v?.performClick()
        esperar()
        val permisos = shadowOf(pantalla).lastRequestedPermission
        if (permisos != null && permisos !== pedido) {
            // Health Connect's permission dialog: the user accepts, and the app comes back.
            pedido = permisos
            ShadowHealthConnectManager.conceder(app, permisos.requestedPermissions.toSet())
            volver()
        }
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            val propia = intent.component?.className?.let { Class.forName(it) }
            if (propia != null && intent.component?.packageName == app.packageName) {
                @Suppress("UNCHECKED_CAST")
                controlador = Robolectric.buildActivity(propia as Class<Activity>, intent).setup()
            } else {
                enviados += intent
            }
        }
        esperar()
    }

    /** The user leaves and comes back to the app: onPause, then onResume. */
    fun volver() {
        controlador.pause().resume()
        esperar()
    }

    /** Intents fired to other apps since the last call. */
    fun enviados(): List<Intent> = enviados.toList().also { enviados.clear() }

    /** What the phone shows after [paso]. */
    fun mostrar(paso: String): String = buildString {
        appendLine("== $paso: ${pantalla.javaClass.simpleName}")
        textos().forEach { appendLine("  $it") }
        ShadowToast.getLatestToast()?.takeIf { it !== toast }?.let {
            toast = it
            appendLine("  [toast] ${ShadowToast.getTextOfLatestToast()}")
        }
        enviados().forEach { appendLine("  [intent] ${describir(it)}") }
    }

    fun capturar(archivo: File) {
        val v = raiz
        val bitmap = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        archivo.parentFile?.mkdirs()
        archivo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun buscar(v: View, nombre: String): View? {
        if (v.visibility != View.VISIBLE) return null
        if ((v as? TextView)?.text?.toString() == nombre || v.contentDescription?.toString() == nombre) return v
        return (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { buscar(g.getChildAt(it), nombre) } }
    }

    private fun describir(i: Intent): String = buildString {
        append("${i.action} data=${i.data} type=${i.type}")
        i.extras?.let { e -> e.keySet().sorted().forEach { append(" ${it}=${describir(e, it)}") } }
        if (i.flags != 0) append(" flags=0x${Integer.toHexString(i.flags)}")
    }

    @Suppress("DEPRECATION")
    private fun describir(e: Bundle, clave: String): String = when (val valor = e.get(clave)) {
        is Intent -> "{${describir(valor)}}"
        is Array<*> -> valor.contentDeepToString()
        else -> valor.toString()
    }

    /** Runs the main thread until the app is idle and no reading is under way. */
    private fun esperar() {
        val fin = System.currentTimeMillis() + 10_000
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while ("Leyendo tu frecuencia cardíaca…" in textos() && System.currentTimeMillis() < fin)
    }
}
