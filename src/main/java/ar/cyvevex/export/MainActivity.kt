/*
 * Shows a single scrolling screen that checks Health Connect, asks for heart-rate read permission,
 * loads readings, lists sessions and exports a chosen one as CSV. Control starts in onResume,
 * which calls refrescar; that launches one coroutine in lifecycleScope, which picks the demo,
 * update, unavailable or load path. Every screen is drawn by armar, which clears the shared
 * contenido layout and refills it through the Pantalla builder. Tapping a session card opens a
 * bottom sheet from elegirSesion, whose buttons call exportar to save the file and then share it
 * or open the generator page. pantallaSesiones stores mostrarOrigen and ultimasLecturas, which the
 * sheet and the diagnostic dialog read later, so both reflect only the most recently drawn list.
 */
package ar.cyvevex.export

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateRecord
import androidx.lifecycle.lifecycleScope

import ar.cyvevex.export.core.Exportacion
import ar.cyvevex.export.core.Fuentes
import ar.cyvevex.export.core.Lectura
import ar.cyvevex.export.core.Sesion
import ar.cyvevex.export.core.Sesiones
import ar.cyvevex.export.datos.DemoDatos
import ar.cyvevex.export.datos.Exportador
import ar.cyvevex.export.datos.LectorHealthConnect

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Vertical container inside the scroll view that every screen replaces wholesale through
     * armar; it is lateinit, so nothing may draw before onCreate has run.
     */
    private lateinit var contenido: LinearLayout
    /**
     * Stays 0 until the insets listener first runs; elegirSesion adds it to the sheet's bottom
     * padding.
     */
    private var margenInferior = 0                // alto de la barra de navegación del sistema

    // --- Actividades en curso ---
    private var trabajo: Job? = null              // carga en curso (se cancela al volver a refrescar)

    // --- Datos de turno (solo se tocan desde la UI) ---
    private var ultimasLecturas: List<Lectura> = emptyList()
    /**
     * True when the listed sessions come from more than one source; it is set in pantallaSesiones
     * before that screen's cards are built, and read by tarjeta and by the sheet to decide whether
     * to print the source name.
     */
    private var mostrarOrigen = false

    /**
     * The same permission string is both requested in pantallaPermiso and looked up in the granted
     * set in cargar.
     */
    private val permisoLeerFc: String = HealthPermission.getReadPermission(HeartRateRecord::class)

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires; the result itself is ignored.
     */
    private val pedirPermiso: ActivityResultLauncher<Set<String>> =
        registerForActivityResult(PermissionController.createRequestPermissionResultContract()) {
            // La pantalla se refresca sola: onResume encadena a refrescar().
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contenido = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(20), dp(20), dp(32))
        }
        val raiz = ScrollView(this).apply {
            background = fondoMarca()
            addView(contenido)
        }
        // Deja lugar para las barras del sistema y guarda el alto de la inferior para la hoja de sesión.
        ViewCompat.setOnApplyWindowInsetsListener(raiz) { v, insets ->
            val b = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding the root by the system bar insets keeps content out from under the status
            // and navigation bars; the insets are returned unchanged.
            v.setPadding(b.left, b.top, b.right, b.bottom)
            margenInferior = b.bottom
            insets
        }
        setContentView(raiz)
    }

    override fun onResume() {
        super.onResume()
        // Runs on first show and on every return, such as from the permission dialog, Play Store
        // or the help screen, so the state is re-read each time.
        refrescar()
    }

    /** Solo en builds depurables: el extra "demo" de la intent elige una pantalla de demostración. */
    private val demo: String?
        get() = if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            /**
             * Non-debuggable builds always get null here, so the demo path in refrescar can only
             * trigger in debuggable builds.
             */
            intent.getStringExtra("demo") else null

    /**
     * Decide qué pantalla pintar según el estado de Health Connect.
     * Corre también al volver de Play Store.
     */
    private fun refrescar() {
        // Cancels an earlier load so two coroutines never draw into contenido at once.
        trabajo?.cancel()
        trabajo = lifecycleScope.launch {
            try {
                // return@launch ends the coroutine after the demo screen, skipping the Health
                // Connect checks.
                demo?.let { mostrarDemo(it); return@launch }
                // SDK_AVAILABLE loads data; an outdated provider gets the update screen; any other
                // status gets the install screen.
                when (HealthConnectClient.getSdkStatus(this@MainActivity)) {
                    HealthConnectClient.SDK_AVAILABLE -> cargar()
                    HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED ->
                        pantallaActualizarHc()
                    else -> pantallaSinHc()      // no disponible
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a load cancelled by a newer refrescar ends quietly
                // instead of reaching the generic handler and drawing the error screen.
                throw e
            } catch (e: Exception) {
                // Any other failure, including one thrown while reading or listing sessions,
                // replaces the screen with the message and a retry button.
                pantallaError(e)
            }
        }
    }

    /** Muestra la pantalla de demostración pedida con datos inventados. */
    private fun mostrarDemo(modo: String) {
        // "larga" selects the long variant from DemoDatos; guide mode then drops readings whose
        // source contains "samsung".
        val lecturas = DemoDatos.lecturas(zona, modo == "larga")
            .filter { modo != "guia" || "samsung" !in it.fuente }   // en modo guía se omiten las lecturas de Samsung
        // Same listing call as the real path, with today taken in the device zone.
        val sesiones = Sesiones.listar(lecturas, LocalDate.now(zona), zona)
        when (modo) {
            "permiso" -> pantallaPermiso()
            "sinhc" -> pantallaSinHc()
            "vacio" -> pantallaSesiones(emptyList(), emptyList())
            "error" -> pantallaError(IllegalStateException("Ejemplo de error"))
            "hoja" -> {
                pantallaSesiones(lecturas, sesiones)
                // Opens the sheet on the first session flagged as a possible party; if none is
                // flagged, first throws and refrescar's catch draws the error screen.
                elegirSesion(lecturas, sesiones.first { it.posibleFiesta })
            }
            else -> pantallaSesiones(lecturas, sesiones)
        }
    }

    /** Lee los últimos 31 días de frecuencia cardíaca, si la app tiene el permiso. */
    private suspend fun cargar() {
        val hc = HealthConnectClient.getOrCreate(this)
        // Without the read permission the permission screen is shown and nothing is read.
        if (permisoLeerFc !in hc.permissionController.getGrantedPermissions()) {
            pantallaPermiso()
            return
        }
        // Drawn before the suspending read so the user sees progress while the coroutine waits.
        pantallaMensaje("Leyendo tu frecuencia cardíaca…", "Puede tardar unos segundos")
        val hasta = Instant.now()
        // The window is the 31 days ending now: from now minus Duration.ofDays(31) up to now.
        val lecturas = LectorHealthConnect(hc).leer(hasta.minus(Duration.ofDays(31)), hasta)
        pantallaSesiones(lecturas, Sesiones.listar(lecturas, LocalDate.now(zona), zona))
    }

    private fun pantallaSinHc() = armar {
        encabezado()
        parrafo("Health Connect no está disponible en este teléfono", destacado = true)
        parrafo(
            "Es la app de Google donde tu reloj guarda sus datos de salud. En Android 14 o " +
                "superior viene incluida; en versiones anteriores hay que instalarla desde Play Store",
        )
        // The install and update screens both go through abrirPlayStoreHc.
        primario("Abrir Play Store") { abrirPlayStoreHc() }
    }

    private fun pantallaActualizarHc() = armar {
        encabezado()
        parrafo("Health Connect necesita una actualización para poder leer tus datos", destacado = true)
        primario("Actualizar en Play Store") { abrirPlayStoreHc() }
    }

    private fun pantallaPermiso() = armar {
        encabezado()
        parrafo("Convertí tu latido en souvenir", destacado = true)
        parrafo(
            "Para armar el archivo de tu fiesta, BM\u00A0Export necesita leer tu frecuencia cardíaca " +
                "desde Health Connect",
        )
        parrafo(
            "Todo queda en tu teléfono: la app no envía nada a ningún lado. Vos decidís si " +
                "después subís el archivo",
            tenue = true,
        )
        // Launches the Health Connect permission contract with only the heart-rate permission; the
        // screen updates afterwards through onResume.
        primario("Dar permisos") { pedirPermiso.launch(setOf(permisoLeerFc)) }
        enlace("Ver política de privacidad") { abrirPrivacidad() }
    }

    private fun pantallaMensaje(titulo: String, detalle: String) = armar {
        encabezado()
        parrafo(titulo, destacado = true)
        parrafo(detalle, tenue = true)
    }

    private fun pantallaError(e: Exception) = armar {
        encabezado()
        parrafo("Algo salió mal al leer tus datos", destacado = true)
        // Shows the exception's simple class name plus its message, or "sin detalle" when the
        // message is null.
        parrafo("${e.javaClass.simpleName}: ${e.message ?: "sin detalle"}", tenue = true)
        // Retry runs the whole refrescar decision again, not just the read.
        primario("Reintentar") { refrescar() }
    }

    private fun pantallaSesiones(lecturas: List<Lectura>, sesiones: List<Sesion>) = armar {
        encabezado()
        if (sesiones.isEmpty()) {
            parrafo("No encontramos frecuencia cardíaca en los últimos 30 días", destacado = true)
            parrafo(
                "Revisá que tu reloj esté sincronizado con su app (Mi Fitness, Samsung Health, " +
                    "Garmin Connect…) y que esa app tenga activada la conexión con Health Connect. " +
                    "Si tu reloj solo guarda actividades, iniciá una al empezar la fiesta",
                tenue = true,
            )
            primario("Volver a leer") { refrescar() }
        } else {
            parrafo("Elegí la sesión que querés convertir en souvenir", destacado = true)
            parrafo("Según su horario y duración, etiquetamos a las fiestas con 🎉", tenue = true)
            // Example: sessions from sources "a", "a" and "b" give 2 distinct values, so source
            // names are shown on cards.
            mostrarOrigen = sesiones.map { it.fuente }.distinct().size > 1
            var semanaActual = ""
            // With six or fewer sessions no week headers are drawn.
            val porSemana = sesiones.size > 6   // con más de seis sesiones se agrupan por semana
            for (s in sesiones) {
                if (porSemana) {
                    val semana = Sesiones.etiquetaSemana(s.inicio.atZone(zona).toLocalDate(), LocalDate.now(zona))
                    // A header is emitted whenever the label differs from the previous session's,
                    // so a week appears once only when its sessions are adjacent in the list.
                    if (semana != semanaActual) {
                        semanaActual = semana
                        rotulo(semana)
                    }
                }
                // Each card captures its own session and the full reading list; exportar later
                // filters the readings to that session.
                tarjeta(s) { elegirSesion(lecturas, s) }
            }
        }
        // Kept for the diagnostic dialog opened from the logo, which counts whatever was last
        // listed.
        ultimasLecturas = lecturas
        pie("Mostramos la actividad de tu reloj de los últimos 30 días")
        enlace("Privacidad") { abrirPrivacidad() }
    }

    /** Confirmación con exportación directa: el caso feliz toca dos botones en total (elegir + exportar). */
    private fun elegirSesion(lecturas: List<Lectura>, s: Sesion) {
        val hoja = Dialog(this)
        hoja.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val caja = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(22), dp(22), dp(22), dp(20) + margenInferior)   // margen inferior: la barra de navegación del sistema
            background = GradientDrawable().apply {
                setColor(Marca.TARJETA)
                setStroke(dp(1), if (s.posibleFiesta) Marca.VIOLETA else Marca.BORDE)
                // Eight values, one x/y pair per corner starting top-left and going clockwise: the
                // top corners round by 22dp, the bottom ones stay square against the screen edge.
                cornerRadii = floatArrayOf(
                    dp(22).toFloat(), dp(22).toFloat(), dp(22).toFloat(), dp(22).toFloat(),
                    0f, 0f, 0f, 0f,
                )
            }
        }

        caja.addView(LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            // Zero width with weight 1 lets the date take the remaining space and pushes the badge
            // to the right.
            addView(tituloSyne(etiquetaDia(s), 22f), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            if (s.posibleFiesta) addView(insignia("🎉", "Posible fiesta"))
        })
        caja.addView(lineaHorario(
            "${hora(s.inicio)} → ${hora(s.fin)}  ·  ${Exportacion.duracionLegible(s.duracion)}",
            14f,
        ).apply { setPadding(0, dp(10), 0, 0) })
        // Uses the flag from the last drawn list, which is the list this sheet was opened from.
        if (mostrarOrigen) {
            caja.addView(texto(Fuentes.nombreLegible(s.fuente), 12f, Marca.TENUE).apply {
                setPadding(0, dp(4), 0, 0)
            })
        }
        caja.addView(View(this), LinearLayout.LayoutParams(1, dp(6)))

        // Both export buttons dismiss the sheet first, so any toast from exportar shows over the
        // list rather than the sheet.
        caja.addView(
            botonPrimario("Exportar y abrir CyveVex") { hoja.dismiss(); exportar(lecturas, s, compartir = false) },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)).apply { topMargin = dp(14) },
        )
        caja.addView(
            botonContorno("Compartir") { hoja.dismiss(); exportar(lecturas, s, compartir = true) },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)).apply { topMargin = dp(10) },
        )
        caja.addView(enlace("Cancelar", Marca.TENUE) { hoja.dismiss() })

        hoja.setContentView(caja)
        // window may be null, hence the safe call; the transparent background lets the rounded
        // corners show, and the sheet spans full width, wraps its height, sits at the bottom and
        // dims the screen behind it by 65%.
        hoja.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setDimAmount(0.65f)
        }
        hoja.show()
    }

    /** Guarda el CSV en Descargas y después lo comparte o abre la página del generador. */
    private fun exportar(lecturas: List<Lectura>, s: Sesion, compartir: Boolean) {
        // Only readings belonging to the session are exported; an empty result stops with a toast
        // before any file is written.
        val propias = Sesiones.lecturasDe(lecturas, s)
        if (propias.isEmpty()) {
            Toast.makeText(this, "No hay lecturas para esa sesión", Toast.LENGTH_LONG).show()
            return
        }
        val nombre = Sesiones.nombreArchivo(s, zona)
        // Generating the CSV and saving it share one try, so either failing shows the message and
        // returns without sharing or opening anything.
        val uri = try {
            Exportador.guardarEnDescargas(this, nombre, Exportacion.generarCsv(propias, zona))
        } catch (e: Exception) {
            Toast.makeText(this, "No se pudo guardar el archivo: ${e.message}", Toast.LENGTH_LONG).show()
            return
        }
        if (compartir) {
            val envio = Intent(Intent.ACTION_SEND).apply {
                type = "text/csv"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Gives the receiving app read access to the returned content uri for this share.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The chooser lets the user pick a target each time, with the file name in its title.
            startActivity(Intent.createChooser(envio, "Compartir $nombre"))
        } else {
            Toast.makeText(this, "Guardado en Descargas/CyveVex/$nombre", Toast.LENGTH_LONG).show()
            // Opens the generator page with ACTION_VIEW; the file itself is not attached to this
            // intent.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URL_GENERADOR)))
        }
    }

    /**
     * Se abre manteniendo apretado el logo: muestra cuántas lecturas hay, con qué zona horaria
     * se leyeron y cuántas aportó cada fuente.
     */
    private fun mostrarDiagnostico() {
        // Counts per source, most first: sources x with 3 readings and y with 5 give "• y: 5" then
        // "• x: 3". Before any list is drawn ultimasLecturas is empty, so the dialog shows 0
        // readings and no source lines.
        val porFuente = ultimasLecturas.groupingBy { it.fuente }.eachCount()
            .entries.sortedByDescending { it.value }
            .joinToString("\n") { "• ${it.key}: ${it.value}" }
        AlertDialog.Builder(this)
            .setTitle("Diagnóstico")
            .setMessage(
                "${ultimasLecturas.size} lecturas en 30 días\n" +
                    "Zona: $zona\n\n$porFuente",
            )
            .setPositiveButton("Cerrar", null)
            .show()
    }

    private fun abrirPrivacidad() {
        startActivity(Intent(this, PrivacidadActivity::class.java))
    }

    private fun abrirPlayStoreHc() {
        // Play Store package id of Health Connect, used by both the market and web links.
        val id = "com.google.android.apps.healthdata"
        try {
            // The market scheme targets the store app; if starting it fails, for instance when
            // nothing handles market links, the web page is opened instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }

    // --- Formateo ---

    private fun etiquetaDia(s: Sesion): String {
        val d = s.inicio.atZone(zona).toLocalDate()
        val dia = d.dayOfWeek.getDisplayName(TextStyle.SHORT, LOCALE).replace(".", "")
        return "${dia.replaceFirstChar { it.uppercase() }} ${d.format(FORMATO_DIA)}"
    }

    /**
     * 24-hour time in zona, e.g. 23:05; zona is captured once when the activity instance is
     * created.
     */
    private fun hora(i: Instant): String = i.atZone(zona).format(FORMATO_HORA)

    // --- Construcción de pantalla ---

    private val zona: ZoneId = ZoneId.systemDefault()

    /** Vacía el contenido y lo vuelve a armar con el bloque dado. */
    private fun armar(bloque: Pantalla.() -> Unit) {
        // Clearing first makes each screen call fully replace the previous one, including its
        // click handlers.
        contenido.removeAllViews()
        // Runs the block with a fresh Pantalla receiver, so calls like parrafo append views in
        // call order.
        Pantalla().bloque()
    }

    /** Agrega las piezas de una pantalla al contenido, en orden. */
    private inner class Pantalla {
        /**
         * Shortcut to the outer activity, used as receiver for the view-building helpers.
         */
        private val ctx: MainActivity get() = this@MainActivity

        /**
         * Every piece added here fills the width and gets only a top margin, so the gap between
         * pieces is set by the later one.
         */
        private fun agregar(v: View, arriba: Int = 0) {
            contenido.addView(
                v,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { topMargin = arriba },
            )
        }

        /** Logo (mantenerlo apretado abre el diagnóstico) y botón de ayuda. */
        fun encabezado() {
            // A 40dp box with a 20dp corner radius, as laid out below, draws the help button as a
            // circle.
            val ayuda = ctx.texto("?", 16f, Marca.CYAN, ctx.syneBold()).apply {
                gravity = Gravity.CENTER
                contentDescription = "Ayuda"
                background = GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    setStroke(dp(2), Marca.CYAN)
                    cornerRadius = dp(20).toFloat()
                }
                setOnClickListener { startActivity(Intent(this@MainActivity, AyudaActivity::class.java)) }
            }
            val fila = LinearLayout(ctx).apply {
                gravity = Gravity.TOP
                addView(ctx.logoExport(130).apply {
                    // Returning true consumes the long press so it is not also handled as a click.
                    setOnLongClickListener {
                        mostrarDiagnostico()
                        true
                    }
                })
                // A zero-width weighted spacer pushes the help button to the right edge.
                addView(View(ctx), LinearLayout.LayoutParams(0, 1, 1f))
                addView(ayuda, LinearLayout.LayoutParams(dp(40), dp(40)))
            }
            contenido.addView(
                fila,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        topMargin = dp(8)
                        bottomMargin = dp(22)
                    },
            )
        }

        fun parrafo(contenidoTexto: String, destacado: Boolean = false, tenue: Boolean = false) {
            val v: TextView = if (destacado) {
                ctx.tituloSyne(contenidoTexto, 17f)
            } else {
                ctx.texto(contenidoTexto, 14f, if (tenue) Marca.TENUE else Marca.SUAVE)
            }
            // Titles get 4dp above them, body text 8dp.
            agregar(v, dp(if (destacado) 4 else 8))
        }

        fun primario(rotulo: String, alTocar: () -> Unit) {
            // Buttons bypass agregar so they get a fixed 52dp height and an 18dp top margin.
            contenido.addView(
                ctx.botonPrimario(rotulo, alTocar),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)).apply { topMargin = dp(18) },
            )
        }

        fun enlace(rotulo: String, alTocar: () -> Unit) {
            agregar(ctx.enlace(rotulo, alTocar = alTocar), dp(10))
        }

        fun tarjeta(s: Sesion, alTocar: () -> Unit) {
            val caja = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(16), dp(14), dp(16), dp(14))
                background = ctx.tarjetaFondo(s.posibleFiesta)
                // The whole card is one tap target, running alTocar on click.
                isClickable = true
                setOnClickListener { alTocar() }
            }
            val fila = LinearLayout(ctx).apply { gravity = Gravity.CENTER_VERTICAL }
            fila.addView(
                ctx.tituloSyne(etiquetaDia(s), 18f),
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
            )
            if (s.posibleFiesta) fila.addView(ctx.insignia("🎉", "Posible fiesta"))
            caja.addView(fila)
            val horario = ctx.lineaHorario(
                "${hora(s.inicio)} → ${hora(s.fin)}  ·  ${Exportacion.duracionLegible(s.duracion)}",
                13f,
            )
            horario.setPadding(0, dp(8), 0, 0)
            caja.addView(horario)
            if (mostrarOrigen) {
                val origen = ctx.texto(Fuentes.nombreLegible(s.fuente), 12f, Marca.TENUE)
                origen.setPadding(0, dp(4), 0, 0)
                caja.addView(origen)
            }
            agregar(caja, dp(10))
        }

        fun rotulo(texto: String) {
            // Uppercasing with Locale.ROOT keeps the result independent of the device language.
            val v = ctx.texto(texto.uppercase(Locale.ROOT), 11f, Marca.TENUE, ctx.monoBold()).apply {
                letterSpacing = 0.12f
            }
            agregar(v, dp(20))
        }

        fun pie(rotulo: String) {
            // Centered footer with extra space above to separate it from the cards.
            val v = ctx.texto(rotulo, 12f, Marca.TENUE).apply { gravity = Gravity.CENTER }
            agregar(v, dp(22))
        }
    }

    private companion object {
        // Página del generador que se abre después de exportar.
        const val URL_GENERADOR = "https://generador.example/app/"
        /**
         * Spanish (Argentina) locale, used only for day names in etiquetaDia; dates and times use
         * the numeric patterns below.
         */
        val LOCALE = Locale("es", "AR")
        val FORMATO_DIA: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM")
        val FORMATO_HORA: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    }
}
