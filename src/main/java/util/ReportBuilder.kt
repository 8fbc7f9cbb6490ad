package util

/**
 * Builds a plain Markdown report: a title, headers of a given level and lines of text.
 */
class ReportBuilder {

    private val sb = StringBuilder()

    fun addTitle(title: String) = addHeader(title, 1)

    /** A header of [level] (1 is the title). */
    fun addHeader(header: String, level: Int) {
        sb.append("#".repeat(level)).append(' ').append(header).append('\n')
    }

    fun addLine(line: String) {
        sb.append(line).append('\n')
    }

    override fun toString(): String = sb.toString()
}
