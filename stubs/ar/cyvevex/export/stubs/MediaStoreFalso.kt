/*
 * Stand-in for the phone's media store (authority "media"), for Robolectric only (tests and the
 * start, never the app). It keeps the rows that are inserted and writes each file for real as
 * <carpeta>/<RELATIVE_PATH><DISPLAY_NAME>, e.g. <carpeta>/Download/CyveVex/cyvevex_….csv.
 */
package ar.cyvevex.export.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import java.io.File
import org.robolectric.Robolectric

class MediaStoreFalso : ContentProvider() {

    private lateinit var carpeta: File
    private val filas = mutableMapOf<Long, ContentValues>()
    private var proximo = 1L

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        filas[proximo] = ContentValues(values)
        return ContentUris.withAppendedId(uri, proximo++)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val destino = archivo(filas.getValue(ContentUris.parseId(uri)))
        destino.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(destino, ParcelFileDescriptor.parseMode(mode))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val fila = filas[ContentUris.parseId(uri)] ?: return 0
        fila.putAll(values)
        return 1
    }

    /** Deletes the rows, and their files, that match a selection of the form "A=? AND B=?". */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val columnas = selection.orEmpty().split(" AND ").map { it.substringBefore("=?").trim() }
        val borrar = filas.filterValues { fila ->
            columnas.withIndex().all { (i, columna) -> fila.getAsString(columna) == selectionArgs?.get(i) }
        }
        borrar.forEach { (id, fila) ->
            archivo(fila).delete()
            filas.remove(id)
        }
        return borrar.size
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    private fun archivo(fila: ContentValues) =
        File(carpeta, fila.getAsString(MediaColumns.RELATIVE_PATH) + fila.getAsString(MediaColumns.DISPLAY_NAME))

    companion object {
        /** Registers the media store; saved files land under [carpeta]. */
        @JvmStatic
        fun instalar(carpeta: File): MediaStoreFalso =
            Robolectric.setupContentProvider(MediaStoreFalso::class.java, "media").also { it.carpeta = carpeta }
    }
}
