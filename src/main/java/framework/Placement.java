package framework;

/**
 * Engine bookkeeping for one fighter, holding its position and health at construction.
 */
final class Placement {
        Object source;
        int state;
        int direction;
        int row;
        int col;
        int health;
        boolean hit;
        int kind;
        Placement( Object source, int kind) {
            this.kind = kind;
            this.source = source;
            // Every new placement starts in state 2, facing direction 0 and not hit.
            this.state = 2;
            this.direction = 0;

            // Negative kind means a user fighter whose fields are read by name; otherwise source
            // must be a Soldier or the cast fails.
            if (kind < 0) {
                // user-defined fighter: read its fields by name
                this.row = Battle.getIntField( source, "row");
                this.col = Battle.getIntField( source, "col");
                this.health = Battle.getIntField( source, "health");
            } else {
                // Soldier directly.
                this.row = ((Soldier) source).row;
                this.col = ((Soldier) source).col;
                this.health = ((Soldier) source).health;
            }
            this.hit = false;
        }
    }
