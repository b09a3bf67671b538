// Draws the -1..1 quad of GameResourcesGL.GLSprite, placed by transform.
attribute vec2 position;

uniform mat4 transform;

varying vec2 coordinates;

void main() {
    // The bitmap's first row is the top of the quad.
    coordinates = vec2(0.5 * (position.x + 1.0), 0.5 * (1.0 - position.y));
    gl_Position = transform * vec4(position, 0.0, 1.0);
}
