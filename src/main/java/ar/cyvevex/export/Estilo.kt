package ar.cyvevex.export

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** Escala dp → px de esta pantalla. */
fun Context.dp(valor: Int): Int = (valor * resources.displayMetrics.density).toInt()

/**
 * Resources.getFont loads a bundled font resource and requires API 26 or later.
 */
private fun Context.tipo(res: Int): Typeface = resources.getFont(res)

fun Context.syne(): Typeface = tipo(R.font.syne_extrabold)
fun Context.syneBold(): Typeface = tipo(R.font.syne_bold)
fun Context.mono(): Typeface = tipo(R.font.spacemono_regular)
fun Context.monoBold(): Typeface = tipo(R.font.spacemono_bold)

/** Rectángulo redondeado con el gradiente de marca (magenta → violeta). */
fun gradienteMarca(radioPx: Float): GradientDrawable = GradientDrawable(
    GradientDrawable.Orientation.LEFT_RIGHT,
    intArrayOf(Marca.MAGENTA, Marca.VIOLETA),
).apply { cornerRadius = radioPx }

/** Resplandor radial color → transparente. Se apilan sobre el fondo de marca. */
private fun Context.resplandor(cx: Float, cy: Float, color: Int, alfa: Int, radioDp: Int) =
    GradientDrawable().apply {
        gradientType = GradientDrawable.RADIAL_GRADIENT
        gradientRadius = dp(radioDp).toFloat()
        // setGradientCenter takes fractions of the drawable bounds, so 1.00f is the right or
        // bottom edge. The radius is in pixels, hence the dp conversion.
        setGradientCenter(cx, cy)
        // Both stops keep the same RGB and only alpha drops to 0, so the glow fades out instead of
        // darkening toward black. alfa ranges 0–255.
        colors = intArrayOf(
            Color.argb(alfa, Color.red(color), Color.green(color), Color.blue(color)),
            Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)),
        )
    }

/** Fondo de marca: negro profundo + resplandores violeta/magenta/cian. */
fun Context.fondoMarca(): Drawable = LayerDrawable(
    arrayOf(
        ColorDrawable(Marca.FONDO),
        resplandor(0.05f, 0.00f, Marca.VIOLETA, 80, 440),  // arriba-izquierda
        resplandor(1.00f, 0.12f, Marca.MAGENTA, 50, 340),  // arriba-derecha
        resplandor(0.35f, 1.00f, Marca.CYAN, 34, 380),     // abajo
    ),
)

/** TextView base ya tipeado: la idea es no repetir setTypeface por todos lados. */
fun Context.texto(
    contenido: CharSequence,
    tamano: Float = 15f,
    color: Int = Marca.SUAVE,
    tipografia: Typeface = mono(),
): TextView = TextView(this).apply {
    text = contenido
    textSize = tamano
    setTextColor(color)
    typeface = tipografia
    // A multiplier of 1.25 adds a quarter line of extra leading. tituloSyne and insignia override
    // it.
    setLineSpacing(0f, 1.25f)
}

/** Título de pantalla en Syne, con letter-spacing negativo. */
fun Context.tituloSyne(contenido: CharSequence, tamano: Float = 22f, color: Int = Marca.TEXTO): TextView =
    texto(contenido, tamano, color, syne()).apply {
        setLineSpacing(0f, 1.1f)
        letterSpacing = -0.02f
    }

/** "BM" + "Export" en bloque con la tipografía de marca. La interletra de "Export"
 * se ajusta midiendo para que ocupe el mismo ancho que el logo. */
fun Context.logoExport(anchoDp: Int = 130): View {
    val ancho = dp(anchoDp)
    val logo = ImageView(this).apply {
        setImageResource(R.drawable.logo_bm)
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.FIT_START
        contentDescription = "BM"
    }
    // Alto del logo según su proporción ancho/alto.
    val altoLogo = ancho / 4.0295f
    val export = tituloSyne("Export", 20f, Color.WHITE).apply {
        // Without font padding the view's top sits at the text ascent, so topMargin below sets the
        // visible gap.
        includeFontPadding = false
        val paint = Paint()
        paint.typeface = syne()
        // Altura mayúscula real (medida con el glifo E): no la em-size del texto.
        paint.textSize = 100f
        val bounds = Rect()
        // Cap height scales linearly with text size, so measuring at 100 px gives the ratio used
        // below.
        paint.getTextBounds("E", 0, 1, bounds)
        // La mayúscula ocupa el 30 % del alto del logo.
        val altoDestino = altoLogo * 0.30f
        // Example: 130dp at density 2 is 260 px, so altoLogo ≈ 64.5 and altoDestino ≈ 19.4. If "E"
        // is 70 px tall at size 100, tamano ≈ 27.6 px.
        val tamano = altoDestino * 100f / bounds.height()
        // paint must carry the final size before measureText runs below.
        paint.textSize = tamano
        // tamano is already in pixels. The default sp unit would scale it again by density and
        // font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, tamano)  // pintado en píxeles crudos, sin reescalar
        // El ancho que sobra se reparte en las 5 interletras de "Export".
        letterSpacing = (ancho - paint.measureText("Export")) / (5 * tamano)
    }
    return LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(logo, LinearLayout.LayoutParams(ancho, LinearLayout.LayoutParams.WRAP_CONTENT))
        addView(export, LinearLayout.LayoutParams(ancho, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            // The gap below the logo is 26% of its height, about 16.8 px for a 64.5 px logo.
            topMargin = (altoLogo * 0.26f).toInt()
        })
    }
}

/** Botón sólido con el gradiente de marca (acción principal de la pantalla). */
fun Context.botonPrimario(contenido: String, alTocar: () -> Unit): Button =
    Button(this).apply {
        text = contenido
        // Keeps the label's case exactly as passed.
        isAllCaps = false
        // Dropping the state list animator removes Button's default elevation and press shadow,
        // which would sit outside the drawn background.
        stateListAnimator = null
        typeface = monoBold()
        textSize = 15f
        setTextColor(Color.WHITE)
        // The corner radius is in pixels, so 12dp is converted first.
        background = gradienteMarca(dp(12).toFloat())
        setOnClickListener { alTocar() }
    }

/** Botón de contorno (acción alternativa). */
fun Context.botonContorno(contenido: String, color: Int = Marca.CYAN, alTocar: () -> Unit): Button =
    Button(this).apply {
        text = contenido
        isAllCaps = false
        stateListAnimator = null
        typeface = monoBold()
        textSize = 15f
        setTextColor(color)
        background = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            setStroke(dp(2), color)
            cornerRadius = dp(12).toFloat()
        }
        setOnClickListener { alTocar() }
    }

/** Enlace de texto centrado, cian por defecto. */
fun Context.enlace(contenido: String, color: Int = Marca.CYAN, alTocar: () -> Unit): TextView =
    texto(contenido, 14f, color, mono()).apply {
        gravity = Gravity.CENTER
        setPadding(0, dp(14), 0, dp(10))
        setOnClickListener { alTocar() }
    }

/** Chip degradé (cian → violeta) con emoji y descripción accesible. */
fun Context.insignia(emoji: String, descripcion: String): TextView =
    texto(emoji, 14f, Color.WHITE, monoBold()).apply {
        setPadding(dp(10), dp(3), dp(10), dp(3))
        background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(Marca.CYAN, Marca.VIOLETA),
        ).apply { cornerRadius = dp(20).toFloat() }
        // Resets texto's 1.25 leading so the padding alone sets the chip height.
        setLineSpacing(0f, 1f)
        contentDescription = descripcion
    }

/** Línea de texto con el ícono de reloj teñido de cian al inicio. */
fun Context.lineaHorario(contenido: String, tamano: Float): TextView =
    texto(contenido, tamano).apply {
        // mutate() gives this view its own drawable state, so changes made to it do not carry over
        // to other uses of ic_reloj.
        val icono = resources.getDrawable(R.drawable.ic_reloj, theme).mutate()
        val lado = dp(16)
        // Relative compound drawables are drawn with their current bounds, so a 16dp square is set
        // before attaching.
        icono.setBounds(0, 0, lado, lado)
        setCompoundDrawablesRelative(icono, null, null, null)
        compoundDrawablePadding = dp(8)
        compoundDrawableTintList = ColorStateList.valueOf(Marca.CYAN)
    }

/** Tarjeta oscura redondeada con borde sutil; [destacada] la pinta con borde violeta. */
fun Context.tarjetaFondo(destacada: Boolean): GradientDrawable =
    GradientDrawable().apply {
        setColor(Marca.TARJETA)
        setStroke(dp(if (destacada) 2 else 1), if (destacada) Marca.VIOLETA else Marca.BORDE)
        cornerRadius = dp(14).toFloat()
    }
