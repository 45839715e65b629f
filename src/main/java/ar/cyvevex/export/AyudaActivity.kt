/*
 * Builds a help screen in code. A vertical LinearLayout is filled top to bottom with a logo,
 * numbered steps from PASOS, collapsible questions from PREGUNTAS and a contact section. It is
 * then wrapped in a ScrollView that becomes the content view. The helper agregar appends every
 * view, so the order of its calls is the order on screen. The only actions are starting a mail
 * compose intent and opening PrivacidadActivity.
 */
package ar.cyvevex.export

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.content.Intent
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/** Ayuda de la app: pasos, preguntas frecuentes en desplegables y
 *  datos de contacto. Solo presentación; no toca Health Connect. */
class AyudaActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contenido = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(28), dp(20), dp(40))
        }

        // This is a local function because it closes over contenido. Each view gets full width,
        // wraps its height, and gets a top margin given in dp, so agregar(v, 22) leaves dp(22)
        // pixels above v.
        fun agregar(v: View, arriba: Int = 0) = contenido.addView(
            v, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(arriba) }
        )

        agregar(logoExport(130))
        agregar(tituloSyne("Ayuda", 22f), 22)

        agregar(tituloSyne("Cómo funciona", 16f, Marca.CYAN), 22)
        // The pairs are destructured, and i starts at zero, so the first entry shows the number 1.
        PASOS.forEachIndexed { i, (titulo, detalle) ->
            agregar(paso(i + 1, titulo, detalle), 12)
        }

        agregar(tituloSyne("Preguntas frecuentes", 16f, Marca.CYAN), 30)
        PREGUNTAS.forEach { (pregunta, respuesta) ->
            agregar(desplegable(pregunta, respuesta), 10)
        }

        agregar(tituloSyne("Contacto", 16f, Marca.CYAN), 30)
        agregar(
            texto("¿Algo no funciona o tenés ideas? Contanos qué reloj usás y qué pasó", 14f),
            8
        )
        // ACTION_SENDTO with a mailto URI offers only apps that handle mail, and the subject
        // carries the version string. The statement after this call sets the height of the last
        // child to 52 dp, so it relies on this button being the view added just before it.
        agregar(botonContorno("Escribinos a contacto@soporte.example") {
            startActivity(
                Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contacto@soporte.example"))
                    .putExtra(Intent.EXTRA_SUBJECT, "BM Export ${version()}")
            )
        }, 14)
        (contenido.getChildAt(contenido.childCount - 1).layoutParams as LinearLayout.LayoutParams).height = dp(52)

        agregar(enlace("Privacidad") {
            startActivity(Intent(this, PrivacidadActivity::class.java))
        }, 6)
        agregar(texto("BM Export ${version()}", 12f, Marca.TENUE).apply {
            gravity = Gravity.CENTER
        }, 6)

        setContentView(ScrollView(this).apply {
            background = fondoMarca()
            addView(contenido)
            // Pads the scroll view by the system bar insets so the content clears the status and
            // navigation bars. The insets are returned rather than consumed, so children still
            // receive them.
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                val b = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.updatePadding(left = b.left, top = b.top, right = b.right, bottom = b.bottom)
                insets
            }
        })
    }

    /**
     * Returns "v" plus versionName. Any exception from the package lookup yields an empty string,
     * and the footer and mail subject then show no version.
     */
    private fun version(): String = try {
        "v" + packageManager.getPackageInfo(packageName, 0).versionName
    } catch (_: Exception) {
        ""
    }

    /** Un paso numerado del "cómo funciona": número en círculo + título + detalle. */
    private fun paso(numero: Int, titulo: String, detalle: String): View {
        // The 15 dp corner radius is half of the 30 dp square this view is given below, so the
        // one-dp outline draws as a circle around the number.
        val num = tituloSyne(numero.toString(), 14f, Marca.CYAN).apply {
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                setStroke(dp(1), Marca.CYAN)
                cornerRadius = dp(15).toFloat()
            }
        }
        val textos = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(tituloSyne(titulo, 15f))
            addView(texto(detalle, 13f).apply { setPadding(0, dp(4), 0, 0) })
        }
        return LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(
                num,
                LinearLayout.LayoutParams(dp(30), dp(30)).apply {
                    rightMargin = dp(14)
                    topMargin = dp(2)
                }
            )
            // Zero width with weight 1 gives the text column all the width left after the 30 dp
            // circle and its 14 dp margin. Long detail text therefore wraps instead of widening
            // the row.
            addView(textos, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /** Pregunta tocable que despliega su respuesta con un "＋"/"－". */
    private fun desplegable(pregunta: String, respuesta: String): View {
        // Fullwidth plus and minus characters are used so the marker keeps a similar width when it
        // swaps between them.
        val flecha = texto("＋", 16f, Marca.CYAN, monoBold())
        val cabecera = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(tituloSyne(pregunta, 14f), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(flecha, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { leftMargin = dp(10) })
        }
        // Starts GONE rather than INVISIBLE, so a closed card reserves no space for its answer.
        val cuerpo = texto(respuesta, 13f).apply {
            visibility = View.GONE
            setPadding(0, dp(10), 0, 0)
        }
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(14), dp(16), dp(14))
            background = tarjetaFondo(false)
            isClickable = true
            // The question text becomes the accessibility label of the whole clickable card, not
            // only of its header.
            contentDescription = pregunta
            addView(cabecera)
            addView(cuerpo)
            // The open state is read from the answer's current visibility, so each card keeps its
            // own state in its views. Opening one card leaves the others as they are.
            setOnClickListener {
                val abrir = cuerpo.visibility != View.VISIBLE
                cuerpo.visibility = if (abrir) View.VISIBLE else View.GONE
                flecha.text = if (abrir) "－" else "＋"
            }
        }
    }

    companion object {
        /**
         * Title to detail pairs. List order sets the step numbers.
         */
        private val PASOS = listOf(
            "Iniciá una actividad en tu reloj" to "Apenas llegás a la fiesta, iniciá una actividad (entrenamiento, baile, “otro”…) y finalizala al irte. Muchos relojes solo guardan los latidos mientras hay una actividad en curso",
            "Elegí la sesión" to "Acá aparecen las actividades de tus últimos 30 días. Tocá la de tu fiesta: las que parecen fiestas llevan 🎉",
            "Exportá y subí el archivo" to "Tocá “Exportar y abrir CyveVex”, subí el archivo en el generador y creá tu souvenir"
        )

        /**
         * Question to answer pairs, shown in this order. The 🎉 rule described in one answer is
         * only text here, and nothing in this class computes it.
         */
        private val PREGUNTAS = listOf(
            "¿Por qué no aparece mi fiesta?" to "Revisá que hayas iniciado una actividad en el reloj, que el reloj esté sincronizado con su app (Mi Fitness, Samsung Health, Garmin Connect…) y que esa app tenga activada la conexión con Health Connect. Después volvé acá: la lista se actualiza al abrir la app",
            "¿Qué significa 🎉?" to "Marcamos con 🎉 las sesiones que duran 3 horas o más y pasan al menos 90 minutos entre las 22 y las 6. Es solo una pista: podés elegir cualquiera",
            "¿Se suben mis datos?" to "No. La app no tiene permiso de internet y todo queda en tu teléfono. Vos decidís si subís el archivo a CyveVex, que lo procesa en memoria y no lo guarda",
            "¿Con qué relojes funciona?" to "Con cualquiera que guarde sus datos en Health Connect: Xiaomi (Mi Fitness), Samsung, Garmin, Amazfit y otros. Lo probamos con Xiaomi; si usás otro, contanos cómo te fue",
            "¿Por qué solo veo 30 días?" to "Es lo que Health Connect nos deja leer una vez que le das permiso a la app",
            "¿Dónde queda el archivo?" to "En la carpeta Descargas/CyveVex de tu teléfono. También podés usar “Compartir” para mandarlo a otra app",
            "¿Cómo quito el permiso?" to "En Ajustes → Health Connect → Permisos de apps → BM Export. Cuando quieras"
        )
    }
}
