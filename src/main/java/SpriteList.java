// SpriteList — all live sprites in the level. Handles collision
// detection and hit resolution for bullet-object and object-object pairs.
public final class SpriteList extends DepthList {

    private Class playerType;
    private Class bulletType;
    private Class walkerType;
    private Class bossType;
    private Class blockType;

    public SpriteList() {
        // Types are matched by exact class, so a subclass of any of these is not treated as that
        // type.
        playerType = (new HeroSprite()).getClass();
        bulletType = (new Bullet()).getClass();
        walkerType = (new WalkerEnemy()).getClass();
        bossType = (new Boss()).getClass();
        blockType = (new Block()).getClass();
    }

    // called for a sprite and the first sprite found overlapping it
    private boolean resolveHit(int thisIdx, int otherIdx) {
        Sprite a = (Sprite) elementAt(thisIdx);
        Sprite b = (Sprite) elementAt(otherIdx);
        Class aType = a.getClass();
        Class bType = b.getClass();

        if (aType == bulletType) {
            if (a.friendly) {
                // Frames 12, 13, 25 and 26 are the hit states. An enemy already in one of them is
                // not hit again.
                if (bType == walkerType && b.frame != 12 && b.frame != 13 && b.frame != 25 && b.frame != 26) {
                    // hit an enemy (not already in hit/die state)
                    a.health = 0; // destroy bullet
                    b.velocityX = 0; // stop the enemy
                    b.scored = 1;
                    // switch to the matching hit frame
                    if (b.frame <= 11) b.frame = 12;
                    else b.frame = 25;
                } else if (bType == blockType) {
                    a.health = 0; // destroy bullet; block loses health
                    if (b.health > 0) b.health--;
                    if (b.health <= 0)
                        Game.effects.insertSorted(new Explosion(b.x + 8, b.y - 15, 176, 220, 3));
                } else if (bType == bossType) {
                    b.hitFlag = 1; // register hit on boss
                    a.health = 0; // destroy bullet

                    if (Game.gameMode != 3) {
                        // other modes: reduce health; death effect on zero
                        if (b.health > 0) b.health--;
                        if (b.health <= 0) {
                            if (Game.gameMode == 1) {
                                Game.effectParams = new int[]{b.x, b.y + 20, 50, 110, 8};
                            } else if (Game.gameMode == 2) {
                                Game.effectParams = new int[]{b.x - 20, b.y - 20, 63, 60, 8};
                            } else if (Game.gameMode == 5) {
                                Game.effectParams = new int[]{b.x, b.y, 60, 90, 8};
                            }
                        }
                    } else {
                        // mode 3: phase change at health 18, final explosion at 0
                        if (b.health > 0) b.health--;
                        // Each hit lowers health by one, so this phase change fires once, on the
                        // hit that lands on 18.
                        if (b.health == 18) {
                            // reset state and show an explosion at the offset point
                            b.state = 0;
                            Game.effectParams = new int[]{b.x + b.offsetX, b.y + b.offsetY, 80, 50, 3};
                        } else if (b.health == 0) {
                            // final kill explosion
                            Game.effectParams = new int[]{b.x, b.y - 30, 50, 70, 8};
                        }
                    }
                }
            } else if (bType == playerType && b.frame != 11 && b.frame != 17 && b.frame != 19 && b.frame != 21 && !b.shielded && b.z == 0) {
                // enemy bullet hit the hero
                a.health = 0; // destroy bullet
                // scored keeps a single death from costing more than one life while bullets keep
                // touching the hero.
                if (b.scored == 0) {
                    Game.lives--;
                    b.scored = 1;
                    b.velocityX = 0;
                    b.velocityY = 0;
                    Game.heroAlive = false;
                }
            }
        } else if (aType == bossType && bType == playerType && b.frame != 11 && b.frame != 17 && b.frame != 19 && b.frame != 21 && b.z == 0 && b.scored == 0) {
            // boss body hit the hero on contact
            Game.lives--;
            b.scored = 1;
            b.velocityX = 0;
            b.velocityY = 0;
            Game.heroAlive = false;
        }
        return false;
    }

    public final void update() {
        int i = 0;
        while (i < size()) {
            try {
                Sprite sprite = (Sprite) elementAt(i);
                int statusFlags = sprite.update();

                // bit 0 set = sprite requests removal this tick
                if ((statusFlags & 1) == 1) {
                    // There is no increment here, because removal shifts the next sprite into
                    // index i.
                    removeElementAt(i);
                    continue;
                }

                // bullets and bosses scan for overlap partners
                Class spriteClass = sprite.getClass();
                if (spriteClass == bulletType || spriteClass == bossType) {
                    // A negative index means nothing overlaps.
                    int hitIdx = findOverlap(sprite);
                    if (hitIdx >= 0) {
                        resolveHit(i, hitIdx);
                    }
                }
                i++;
            } catch (Exception e) {
                i++;
            }
        }
    }
}
