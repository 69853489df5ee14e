/*
 * An empty class that declares no fields, methods or explicit constructors.
 */
package com.bradato.security;

public class ModuleInit {
}
