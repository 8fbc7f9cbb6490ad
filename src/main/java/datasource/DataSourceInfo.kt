package datasource

/**
 * Describes the data source of a map layer provider.
 */
open class DataSourceInfo
