package app.storage

/**
 * A source of resolvers; [ResolverHolder] groups several of them.
 */
interface ResolverSource
